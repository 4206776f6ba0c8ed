/*
 * Wraps an XLIFF header element and caches its skeleton, glossary, their internal-file children
 * and its phase group. These are found once in the constructor and updated by the add methods.
 * addPhase and addTool write phase and tool children, and create a standalone header through
 * createHeaderElement when none was given. The nested iterators read phases and tools back as new
 * XliffPhase and XliffTool wrappers. getHeaderAsString serializes the header without the internal
 * glossary and skeleton by detaching them, writing the XML and re-inserting them, so it relies on
 * the cached references.
 */
package org.brarimex.foundation3.xliff.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import org.apache.commons.lang.StringUtils;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.QName;
import org.brarimex.foundation3.core.utils.UTC;
import org.brarimex.foundation3.xliff.PhaseHelper;
import org.brarimex.foundation3.xliff.XliffAttribute;
import org.brarimex.foundation3.xliff.XliffListIteratorImpl;
import org.brarimex.foundation3.xliff.XliffTag;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Representation of the xliff file header data.
 *
 */
public class XliffHeader {

    /**
     * Iterator for phases defined in header.
     *
     */
    public class XliffPhasesIterator implements ListIterator<XliffPhase>,
            Iterable<XliffPhase> {
        /**
         * Built once from the group's phase children; each next() or previous() wraps the current
         * element in a new XliffPhase, so the same phase visited twice gives two distinct wrapper
         * objects.
         */
        private ListIterator<Element> _phases;

        private XliffPhasesIterator(final Element phaseGroup) {
            List<Element> phases = null;

            // A null group, which is what a header without a phase-group has, gives an empty
            // iterator so callers can loop without a null check.
            if (phaseGroup != null) {
                phases = phaseGroup.elements(XliffTag.PHASE.tag());
            }

            if (phases != null) {
                _phases = new XliffListIteratorImpl<>(phases);
            } else {
                _phases = new XliffListIteratorImpl<>(new ArrayList<Element>());
            }
        }

        /**
         * add, remove and set all throw, so phases can only be read through this iterator; new
         * phases go through addPhase.
         */
        @Override
        public void add(XliffPhase e) {
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean hasNext() {
            return getPhases().hasNext();
        }

        @Override
        public boolean hasPrevious() {
            return getPhases().hasPrevious();
        }

        /**
         * Returns itself, so a for-each loop advances this same cursor; looping a second time over
         * the same instance continues from where the first loop stopped.
         */
        @Override
        public Iterator<XliffPhase> iterator() {
            return this;
        }

        @Override
        public XliffPhase next() {
            return new XliffPhase(getPhases().next());
        }

        @Override
        public int nextIndex() {
            return getPhases().nextIndex();
        }

        @Override
        public XliffPhase previous() {
            return new XliffPhase(getPhases().previous());
        }

        @Override
        public int previousIndex() {
            return getPhases().previousIndex();
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException();
        }

        @Override
        public void set(XliffPhase e) {
            throw new UnsupportedOperationException();
        }

        private ListIterator<Element> getPhases() {
            return _phases;
        }
    }

    /**
     * Iterator for tool in the header of xliff document.
     *
     */
    public class XliffToolIterator implements ListIterator<XliffTool>,
            Iterable<XliffTool> {

        /**
         * Holds only tool elements that are direct children of header, listed when the iterator is
         * made; a null header gives an empty list.
         */
        private ListIterator<Element> _tools;

        private XliffToolIterator(final Element header) {
            List<Element> tools = null;

            if (header != null) {
                tools = header.elements(XliffTag.TOOL.tag());
            }

            if (tools != null) {
                _tools = new XliffListIteratorImpl<>(tools);
            } else {
                _tools = new XliffListIteratorImpl<>(new ArrayList<Element>());
            }
        }

        @Override
        public void add(XliffTool e) {
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean hasNext() {
            return getTools().hasNext();
        }

        @Override
        public boolean hasPrevious() {
            return getTools().hasPrevious();
        }

        @Override
        public Iterator<XliffTool> iterator() {
            return this;
        }

        @Override
        public XliffTool next() {
            // Every call builds a new XliffTool around the element; add, remove and set throw as
            // in the phase iterator.
            return new XliffTool(getTools().next());
        }

        @Override
        public int nextIndex() {
            return getTools().nextIndex();
        }

        @Override
        public XliffTool previous() {
            return new XliffTool(getTools().previous());
        }

        @Override
        public int previousIndex() {
            return getTools().previousIndex();
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException();
        }

        @Override
        public void set(XliffTool e) {
            throw new UnsupportedOperationException();
        }

        private ListIterator<Element> getTools() {
            return _tools;
        }
    }

    private static final Logger _logger = LoggerFactory
            .getLogger(XliffHeader.class);

    /**
     * Stripped from the serialized header by getHeaderAsString so only its inner markup remains.
     */
    public static final String OPEN_HEADER = "<header>";

    public static final String CLOSE_HEADER = "</header>";

    /**
     * The glossary and skeleton wrapper markers are not used inside this class; getHeaderAsString
     * removes those blocks by detaching elements, not by matching text.
     */
    public static final String OPEN_INTERNAL_GLOSSARY = "<glossary><internal-file>";

    public static final String CLOSE_INTERNAL_GLOSSARY = "</internal-file></glossary>";

    public static final String OPEN_INTERNAL_SKELETON = "<skl><internal-file>";

    public static final String CLOSE_INTERNAL_SKELETON = "</internal-file></skl>";
    /**
     * Null when the constructor got null, until createHeaderElement creates and stores a
     * standalone header; headerExists reports which case holds.
     */
    private Element _headerElement;

    /**
     * Cached glossary child of header; getHeaderAsString detaches this exact element rather than
     * searching the tree for it.
     */
    private Element _glossaryElement;

    /**
     * Set only when the glossary has an internal-file child; its presence, not the glossary's, is
     * what containsInternalGlossary tests.
     */
    private Element _internalGlossaryElement;

    /**
     * Set by the constructor, or by addPhase when it creates a group; addPhase and
     * getXliffPhaseIterator read this field rather than searching the tree.
     */
    private Element _phaseGroup;

    private Element _skeletonElement;

    /**
     * Found only in the constructor; no method here adds an internal skeleton, so
     * containsInternalSkeleton can change only through construction.
     */
    private Element _internalSkeletonElement;

    // for internal glossary
    private long _internalGlossaryStarts;

    /**
     * The start and end values for glossary and skeleton are not computed or read inside this
     * class; they are stored and returned unchanged through the protected setters and getters.
     */
    private long _internalGlossaryEnds;

    // for internal skeleton
    private long _internalSkeletonStarts;

    private long _internalSkeletonEnds;

    /**
     * Class constructor, takes xml representation of header.
     *
     * @param headerElement
     */
    public XliffHeader(final Element headerElement) {
        // With a null header all cached references stay null, and the add methods later create a
        // header through createHeaderElement.
        if (headerElement == null) {
            if (_logger.isDebugEnabled()) {
                _logger.debug(Messages.getString("XliffHeader.4")); //$NON-NLS-1$
            }
        } else {
            _headerElement = headerElement;

            final Element skeletonElement = headerElement
                    .element(XliffTag.SKELETON.tag());

            if (skeletonElement == null) {
                if (_logger.isDebugEnabled()) {
                    _logger.debug(Messages.getString("XliffHeader.0")); //$NON-NLS-1$
                }
            } else {
                _skeletonElement = skeletonElement;

                final Element internalFileElement = skeletonElement
                        .element(XliffTag.INTERNAL_FILE.tag());

                // An skl without internal-file keeps _skeletonElement set but leaves
                // containsInternalSkeleton false, so getHeaderAsString keeps such a skeleton in
                // its output.
                if (internalFileElement == null) {
                    if (_logger.isDebugEnabled()) {
                        _logger.debug(Messages.getString("XliffHeader.1")); //$NON-NLS-1$
                    }
                } else {
                    _internalSkeletonElement = internalFileElement;
                }
            }

            final Element glossaryElement = headerElement
                    .element(XliffTag.GLOSSARY.tag());

            if (glossaryElement == null) {
                if (_logger.isDebugEnabled()) {
                    _logger.debug(Messages.getString("XliffHeader.5")); //$NON-NLS-1$
                }
            } else {
                _glossaryElement = glossaryElement;

                final Element internalFileElement = glossaryElement
                        .element(XliffTag.INTERNAL_FILE.tag());

                // The glossary follows the same rule: without an internal-file child it stays in
                // the serialized header.
                if (internalFileElement == null) {
                    if (_logger.isDebugEnabled()) {
                        _logger.debug(Messages.getString("XliffHeader.6")); //$NON-NLS-1$
                    }
                } else {
                    _internalGlossaryElement = internalFileElement;
                }
            }

            Element phaseGroup = headerElement
                    .element(XliffTag.PHASE_GROUP.tag());
            // The group may be null here; addPhase creates one when the first phase is added.
            setPhaseGroup(phaseGroup);
        }
    }

    /**
     * Adds new phase element to the header. Creates header element if needed.
     *
     * @param phaseName
     * @param processName
     * @param companyName
     * @param contactName
     * @param contactEmail
     * @param contactPhone
     * @param toolId
     * @param jobId
     * @param date
     */
    public void addPhase(final String phaseName, final String processName,
            final String companyName, final String contactName,
            final String contactEmail, final String contactPhone,
            final String toolId, final String jobId, final Date date) {

        // Checks run in this order: blank phase name, blank process name, a phase PhaseHelper
        // already finds under that name, then the name's form; each failure throws
        // RuntimeException before the tree changes.
        if (StringUtils.isBlank(phaseName)) {
            throw new RuntimeException(Messages.getString("XliffHeader.2")); //$NON-NLS-1$
        }

        if (StringUtils.isBlank(processName)) {
            throw new RuntimeException(Messages.getString("XliffHeader.3")); //$NON-NLS-1$
        }
        if (PhaseHelper.getPhaseByID(this, phaseName) != null) {
            throw new RuntimeException(Messages.getString("XliffHeader.12")); //$NON-NLS-1$
        }

        if (!PhaseHelper.isPhasenameFormValid(phaseName)) {
            throw new RuntimeException(Messages.getString("XliffHeader.13")); //$NON-NLS-1$
        }

        // Only the cached group is consulted, as set by the constructor or an earlier addPhase.
        Element phaseGroup = getPhaseGroup();

        // phases can't exist without phase group, creating container for
        // phases.
        if (phaseGroup == null) {
            // Reuses the existing header or makes a standalone one, which this class does not
            // attach to any parent.
            Element headerElement = createHeaderElement();

            phaseGroup = createPhaseGroup(headerElement);
            setPhaseGroup(phaseGroup);
        }

        // addElement appends, so phases keep call order; only phase and process names are checked,
        // and the other values are written as passed.
        Element phase = phaseGroup.addElement(XliffTag.PHASE.tag());

        phase.addAttribute(XliffAttribute.PHASE_NAME.attribute(), phaseName);
        phase.addAttribute(XliffAttribute.PROCCES_NAME.attribute(), processName);
        phase.addAttribute(XliffAttribute.COMPANY_NAME.attribute(), companyName);
        phase.addAttribute(XliffAttribute.CONTACT_NAME.attribute(), contactName);
        phase.addAttribute(XliffAttribute.CONTACT_EMAIL.attribute(),
                contactEmail);
        phase.addAttribute(XliffAttribute.CONTACT_PHONE.attribute(),
                contactPhone);
        phase.addAttribute(XliffAttribute.TOOL_ID.attribute(), toolId);
        phase.addAttribute(XliffAttribute.JOB_ID.attribute(), jobId);
        phase.addAttribute(XliffAttribute.DATE.attribute(), UTC.valueOf(date));
    }

    /**
     * Adds new tool to header. Creates header element if needed.
     *
     * @param toolId
     * @param toolName
     * @param toolVersion
     */
    public void addTool(final String toolId, final String toolName,
            final String toolVersion) {
        if (StringUtils.isBlank(toolId)) {
            throw new RuntimeException(Messages.getString("XliffHeader.10")); //$NON-NLS-1$
        }

        if (StringUtils.isBlank(toolName)) {
            throw new RuntimeException(Messages.getString("XliffHeader.11")); //$NON-NLS-1$
        }

        Element header = createHeaderElement();
        // content() is the header's live node list, text nodes included, so the indexes below
        // count whitespace nodes too and the final add inserts straight into the header.
        List<Node> headerContent = header.content();

        int index = -1;

        // Later matches override earlier ones. The tool goes after the last tool if there is
        // one, else after the phase group, else after the skeleton, else at position 0. Example:
        // content [skl, phase-group] gives index 1, so the tool lands at 2.
        Element skeleton = header.element(XliffTag.SKELETON.tag());
        if (skeleton != null) {
            index = headerContent.indexOf(skeleton);
        }

        Element phaseGroup = header.element(XliffTag.PHASE_GROUP.tag());
        if (phaseGroup != null) {
            index = headerContent.indexOf(phaseGroup);
        }

        List<Element> tools = header.elements(XliffTag.TOOL.tag());
        // lastIndexOf on the last tool keeps tools in call order. Example: content [phase-group,
        // tool A] gives index 1, so the new tool lands at 2, after A.
        Element previousTool = tools.isEmpty() ? null : tools.get(tools.size() - 1);
        if (previousTool != null) {
            index = headerContent.lastIndexOf(previousTool);
        }

        // The tool copies the header's namespace; tool-id and tool-name must be non-blank, while
        // the version is written as passed.
        Element tool = DocumentHelper
                .createElement(new QName(XliffTag.TOOL.tag(), header
                        .getNamespace()));

        tool.addAttribute(XliffAttribute.TOOL_ID.attribute(), toolId);
        tool.addAttribute(XliffAttribute.TOOL_NAME.attribute(), toolName);
        tool.addAttribute(XliffAttribute.TOOL_VERSION.attribute(), toolVersion);

        // Pre-increment turns the anchor index into the slot after it; with no skl, phase-group or
        // tool, -1 becomes 0 and the tool goes first.
        headerContent.add(++index, tool);
    }

    /**
     * Returns iterator for phases of the header.
     *
     * @return
     */
    public XliffPhasesIterator getXliffPhaseIterator() {
        // Uses the cached group, so a header without a phase group yields an empty iterator.
        return new XliffPhasesIterator(getPhaseGroup());
    }

    /**
     * Iterator that will return iterator over tools defined in header.
     *
     * @return
     */
    public XliffToolIterator getXliffToolIterator() {
        // Tools are read from header's children at each call, so tools added by addTool show up in
        // iterators made afterwards.
        return new XliffToolIterator(getHeaderElement());
    }

    /**
     * Creates header element if there is no header jet and returns that header.
     *
     * @return
     */
    private Element createHeaderElement() {
        Element headerElement = getHeaderElement();

        if (headerElement == null) {
            if (_logger.isDebugEnabled()) {
                _logger.debug(Messages.getString("XliffHeader.7")); //$NON-NLS-1$
            }
            // Created without a namespace, unlike tools and phase groups, which copy the namespace
            // of the header they join.
            headerElement = DocumentHelper.createElement(XliffTag.HEADER.tag());
            // Stored so that later calls to any add method share this same header.
            _headerElement = headerElement;
        }

        return headerElement;
    }

    /**
     * Places the phase group right after the skeleton content node. getHeaderAsString puts it back at
     * index 0.
     */
    private Element createPhaseGroup(final Element headerElement) {
        final Element skeleton = headerElement
                .element(XliffTag.SKELETON.tag());
        Element phaseGroup = DocumentHelper.createElement(new QName(
                XliffTag.PHASE_GROUP.tag(), headerElement.getNamespace()));

        // skeleton stays first, phase group goes right after it
        if (skeleton != null) {
            // Example: content [skl, tool] puts skl at 0, so the group is inserted at 1, giving
            // [skl, phase-group, tool]; with no skl it goes to 0, before every other node.
            headerElement.content().add(
                    headerElement.content().indexOf(skeleton) + 1, phaseGroup);
        } else {
            headerElement.content().add(0, phaseGroup);
        }

        return phaseGroup;
    }

    private Element getGlossaryElement() {
        return _glossaryElement;
    }

    private Element getInternalGlossaryElement() {
        return _internalGlossaryElement;
    }

    private Element getInternalSkeletonElement() {
        return _internalSkeletonElement;
    }

    private Element getPhaseGroup() {
        return _phaseGroup;
    }

    private Element getSkeletonElement() {
        return _skeletonElement;
    }

    private void setPhaseGroup(final Element phaseGroup) {
        _phaseGroup = phaseGroup;
    }

    /**
     * Method will be used to add internal glossary block
     *
     */
    protected void addInternalGlossary() {
        // Existing glossary and internal-file children are reused and only missing ones appended,
        // so repeated calls add no duplicates.
        Element headerElement = createHeaderElement();

        Element glossaryElement = headerElement.element(XliffTag.GLOSSARY
                .tag());

        if (glossaryElement == null) {
            if (_logger.isDebugEnabled()) {
                _logger.debug(Messages.getString("XliffHeader.8")); //$NON-NLS-1$
            }
            // A new glossary goes last among header's children, the same place getHeaderAsString
            // restores it to.
            glossaryElement = headerElement.addElement(XliffTag.GLOSSARY
                    .tag());
        }

        // Caches are refreshed in both branches, so containsInternalGlossary turns true and
        // getHeaderAsString will detach this glossary.
        _glossaryElement = glossaryElement;

        Element internalFile = glossaryElement
                .element(XliffTag.INTERNAL_FILE.tag());
        if (internalFile == null) {
            if (_logger.isDebugEnabled()) {
                _logger.debug(Messages.getString("XliffHeader.9")); //$NON-NLS-1$
            }
            internalFile = glossaryElement.addElement(XliffTag.INTERNAL_FILE
                    .tag());
        }

        _internalGlossaryElement = internalFile;
    }

    /**
     * Checks if header does contain internal glossary block
     *
     * @return <code>true</code> if header contains internal glossary block
     *         <code>false</code> otherwise
     */
    protected boolean containsInternalGlossary() {
        // A glossary without an internal-file child counts as absent here.
        return getInternalGlossaryElement() != null;
    }

    protected boolean containsInternalSkeleton() {
        return getInternalSkeletonElement() != null;
    }

    /**
     * Representation of header as string, without internal glossary and
     * internal skeleton.
     *
     * @return
     */
    protected String getHeaderAsString() {
        // Null when there is no header, or when nothing is left in it once the internal blocks are
        // detached.
        String result = null;
        Element headerElement = getHeaderElement();

        if (headerElement != null) {
            Element glossaryElement = null;
            Element skeletonElement = null;

            // detaching glossary
            if (containsInternalGlossary()) {
                glossaryElement = getGlossaryElement();
                // The whole glossary is taken out, not just its internal-file, so no glossary
                // markup appears in the result.
                glossaryElement.detach();
            }

            // detaching skeleton
            if (containsInternalSkeleton()) {
                skeletonElement = getSkeletonElement();
                // Likewise, the whole skl element is removed while serializing.
                skeletonElement.detach();
            }

            // header content without the enclosing header tags
            if (!headerElement.content().isEmpty()) {
                // Example: content [skl with internal-file, phase-group] becomes [phase-group], so
                // asXML gives the group wrapped in header tags and the two replaceAll calls leave
                // only the phase-group markup.
                String headerString = headerElement.asXML();
                headerString = headerString.replaceAll(OPEN_HEADER, "") //$NON-NLS-1$
                        .replaceAll(CLOSE_HEADER, ""); //$NON-NLS-1$
                result = headerString;
            }

            // restoring skeleton
            if (skeletonElement != null) {
                // Afterwards the skeleton is the first and the glossary the last of header's
                // children, whatever their places were before the call.
                headerElement.content().add(0, skeletonElement);
            }

            // restoring glossary
            if (glossaryElement != null) {
                headerElement.add(glossaryElement);
            }
        }

        return result;
    }

    /*
     * Returns header.
     */
    protected Element getHeaderElement() {
        return _headerElement;
    }

    protected long getInternalGlossaryEnds() {
        return _internalGlossaryEnds;
    }

    protected long getInternalGlossaryStarts() {
        return _internalGlossaryStarts;
    }

    protected long getInternalSkeletonEnds() {
        return _internalSkeletonEnds;
    }

    protected long getInternalSkeletonStarts() {
        return _internalSkeletonStarts;
    }

    /**
     * Indicates presence or absence of header in xliff file.
     *
     * @return <code>true</code> if header element exists
     */
    protected boolean headerExists() {
        // False only while no header was passed in and none has been created.
        return getHeaderElement() != null;
    }

    protected void setInternalGlossaryEnds(final long internalGlossaryEnds) {
        _internalGlossaryEnds = internalGlossaryEnds;
    }

    protected void setInternalGlossaryStarts(final long internalGlossaryStarts) {
        _internalGlossaryStarts = internalGlossaryStarts;
    }

    protected void setInternalSkeletonEnds(final long internalSkeletonEnds) {
        _internalSkeletonEnds = internalSkeletonEnds;
    }

    protected void setInternalSkeletonStarts(final long internalSkeletonStarts) {
        _internalSkeletonStarts = internalSkeletonStarts;
    }
}
