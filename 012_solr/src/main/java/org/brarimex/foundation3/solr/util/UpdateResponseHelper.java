/*
 * Converts update-processor results between the model objects and a NamedList tree stored in a
 * Solr response under one key. addUpdateProcessorInfo writes the tree into a server-side response,
 * and getUpdateProcessorInfo rebuilds the model from a SolrJ response using the same key
 * constants. Zero, null and false values are left out when writing and come back as those defaults
 * when reading. The other public methods grow the model step by step, creating each list on first
 * use, and format exception text for it.
 */
package org.brarimex.foundation3.solr.util;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.solr.client.solrj.response.SolrResponseBase;
import org.apache.solr.common.util.NamedList;
import org.apache.solr.response.SolrQueryResponse;
import org.brarimex.foundation3.solr.model.update.UpdateProcessorCommandInfo;
import org.brarimex.foundation3.solr.model.update.UpdateProcessorInfo;
import org.brarimex.foundation3.solr.model.update.UpdateProcessorSubInfo;

public class UpdateResponseHelper {

    /**
     * The list is only created on the first error, so info without errors keeps null, which the
     * writer omits.
     */
    public static void addUnhandledException(UpdateProcessorInfo info, String error) {
        List<String> list = info.getUnhandledExceptions();
        if (list == null) {
            list = new ArrayList<>(1);
            info.setUnhandledExceptions(list);
        }

        list.add(error);
    }

    @SuppressWarnings("unchecked")
    public static void addUpdateProcessorInfo(SolrQueryResponse rsp, UpdateProcessorInfo info) {
        NamedList<Object> infoObject = (NamedList<Object>) rsp.getValues().get(UPDATE_PROCESSOR_INFO);
        // An existing entry is cleared and refilled, so calling this again replaces the earlier
        // output instead of adding a second entry.
        if (infoObject == null) {
            infoObject = new NamedList<>();
            rsp.add(UPDATE_PROCESSOR_INFO, infoObject);
        } else {
            infoObject.clear();
        }

        // partial is written even when false, unlike the optional fields below.
        infoObject.add(PARTIAL, info.isPartial());

        List<String> unhandledExceptions = info.getUnhandledExceptions();
        if (CollectionUtils.isNotEmpty(unhandledExceptions)) {
            // Top-level and per-sub-info errors share the "error" key at different depths of the
            // tree.
            infoObject.add(ERROR, unhandledExceptions);
        }

        List<UpdateProcessorSubInfo> subInfos = info.getSubInfos();
        if (CollectionUtils.isNotEmpty(subInfos)) {
            List<NamedList<Object>> subInfosList = new ArrayList<>(subInfos.size());
            // The list is attached before it is filled; the loop below fills this same list
            // object.
            infoObject.add(INFOS, subInfosList);
            for (UpdateProcessorSubInfo subInfo : subInfos) {
                NamedList<Object> subInfoObject = new NamedList<>();
                // A zero total is left out and reads back as 0 through getLong.
                if (subInfo.getTotal() != 0) {
                    subInfoObject.add(TOTAL, subInfo.getTotal());
                }

                if (subInfo.getError() != null) {
                    subInfoObject.add(ERROR, subInfo.getError());
                }

                List<UpdateProcessorCommandInfo> cmdInfos = subInfo.getCommandInfos();
                if (cmdInfos != null && !cmdInfos.isEmpty()) {
                    List<NamedList<Object>> cmdInfosList = new ArrayList<>(cmdInfos.size());
                    subInfoObject.add(INFOS, cmdInfosList);
                    for (UpdateProcessorCommandInfo cmdInfo : cmdInfos) {
                        NamedList<Object> cmdInfoObject = new NamedList<>();
                        if (cmdInfo.getVersion() != 0L) {
                            cmdInfoObject.add(VERSION, cmdInfo.getVersion());
                        }

                        if (cmdInfo.getPayload() != null) {
                            cmdInfoObject.add(PAYLOAD, cmdInfo.getPayload());
                        }

                        if (cmdInfo.getError() != null) {
                            cmdInfoObject.add(ERROR, cmdInfo.getError());
                        }

                        // Only true is written; an absent skip reads back as false.
                        if (cmdInfo.isSkip()) {
                            cmdInfoObject.add(SKIP, true);
                        }

                        cmdInfosList.add(cmdInfoObject);
                    }
                }

                subInfosList.add(subInfoObject);
            }
        }
    }

    @SuppressWarnings("unchecked")
    public static UpdateProcessorInfo getUpdateProcessorInfo(SolrResponseBase rsp) {
        NamedList<Object> infoObject = (NamedList<Object>) rsp.getResponse().get(UPDATE_PROCESSOR_INFO);
        // Without the key the result is null, not an empty info.
        if (infoObject != null) {
            UpdateProcessorInfo info = new UpdateProcessorInfo();
            info.setPartial(getBool(infoObject, PARTIAL));
            info.setUnhandledExceptions((List<String>) infoObject.get(ERROR));

            List<NamedList<Object>> subInfosList = (List<NamedList<Object>>) infoObject.get(INFOS);
            if (CollectionUtils.isNotEmpty(subInfosList)) {
                List<UpdateProcessorSubInfo> subInfos = new ArrayList<>(subInfosList.size());
                info.setSubInfos(subInfos);
                for (NamedList<Object> subInfoObject : subInfosList) {
                    UpdateProcessorSubInfo subInfo = new UpdateProcessorSubInfo();
                    subInfo.setError(getString(subInfoObject, ERROR));
                    // getLong accepts any Number or numeric text, so the total need not have been
                    // stored as an Integer.
                    subInfo.setTotal((int) getLong(subInfoObject, TOTAL));

                    List<NamedList<Object>> cmdInfosList = (List<NamedList<Object>>) subInfoObject.get(INFOS);
                    if (CollectionUtils.isNotEmpty(cmdInfosList)) {
                        List<UpdateProcessorCommandInfo> cmdInfos = new ArrayList<>(cmdInfosList.size());
                        subInfo.setCommandInfos(cmdInfos);
                        for (NamedList<Object> entry : cmdInfosList) {
                            UpdateProcessorCommandInfo cmdInfoObject = new UpdateProcessorCommandInfo();
                            cmdInfoObject.setVersion(getLong(entry, VERSION));
                            cmdInfoObject.setError(getString(entry, ERROR));
                            cmdInfoObject.setPayload(entry.get(PAYLOAD));
                            cmdInfoObject.setSkip(getBool(entry, SKIP));
                            cmdInfos.add(cmdInfoObject);
                        }
                    }

                    subInfos.add(subInfo);
                }
            }

            return info;
        }

        return null;
    }

    /**
     * An IllegalStateException with message "bad", type "add", collection "c1" and null payload
     * gives "java.lang.IllegalStateException:'bad', collection=c1, type=add, payload=."; with no
     * exception the text starts with ", collection=". Collection is written before type despite
     * the parameter order.
     */
    public static String makeExceptionText(Exception e, String type, String collection, String payload) {
        StringBuilder builder = new StringBuilder(64);
        if (e != null) {
            builder.append(e.getClass().getName());
            if (e.getMessage() != null) {
                builder.append(':').append('\'');
                builder.append(e.getMessage()).append('\'');
            }
        }

        builder.append(',').append(' ');
        builder.append("collection=").append(collection == null ? "" : collection).append(',').append(' ');
        builder.append("type=").append(type == null ? "" : type).append(',').append(' ');
        builder.append("payload=").append(payload == null ? "" : payload).append('.');

        return builder.toString();
    }

    /**
     * The returned entry is already attached to subInfo, so the caller fills it in place.
     */
    public static UpdateProcessorCommandInfo newCmdInfo(UpdateProcessorSubInfo subInfo) {
        UpdateProcessorCommandInfo cmdInfo = new UpdateProcessorCommandInfo();

        List<UpdateProcessorCommandInfo> list = subInfo.getCommandInfos();
        if (list == null) {
            list = new ArrayList<>(1);
            subInfo.setCommandInfos(list);
        }

        list.add(cmdInfo);

        return cmdInfo;
    }

    /**
     * Same pattern one level up: later changes to the returned sub-info are visible through info.
     */
    public static UpdateProcessorSubInfo newSubInfo(UpdateProcessorInfo info) {
        UpdateProcessorSubInfo subInfo = new UpdateProcessorSubInfo();

        List<UpdateProcessorSubInfo> list = info.getSubInfos();
        if (list == null) {
            list = new ArrayList<>(1);
            info.setSubInfos(list);
        }

        list.add(subInfo);

        return subInfo;
    }

    // -----------------------------------------------------------------------

    private static boolean getBool(NamedList<Object> list, String name) {
        // Non-Boolean values are read from their text, where only "true" in any case gives true;
        // absent values give false.
        Object arg = list.get(name);
        if (arg instanceof Boolean) {
            return (Boolean) arg;
        }

        if (arg != null) {
            try {
                return Boolean.parseBoolean(arg.toString());
            } catch (Exception e) {
                // do nothing
            }
        }

        return false;
    }

    private static long getLong(NamedList<Object> list, String name) {
        // Text that is not a whole decimal number, such as "4.2", falls back to 0 like an absent
        // value.
        Object arg = list.get(name);
        if (arg instanceof Number) {
            return ((Number) arg).longValue();
        }

        if (arg != null) {
            try {
                return Long.parseLong(arg.toString());
            } catch (Exception e) {
                // do nothing
            }
        }

        return 0L;
    }

    private static String getString(NamedList<Object> list, String name) {
        // Absent names give null rather than "", matching the null error the writer leaves out.
        Object arg = list.get(name);
        if (arg != null) {
            return arg.toString();
        }

        return null;
    }

    /**
     * These names are the response format; writer and reader both depend on them.
     */
    private static final String ERROR = "error";
    private static final String INFOS = "infos";
    private static final String PARTIAL = "partial";
    private static final String PAYLOAD = "payload";
    private static final String SKIP = "skip";
    private static final String TOTAL = "total";
    private static final String UPDATE_PROCESSOR_INFO = "updateProcessorInfo";
    private static final String VERSION = "version";

}
