package org.brarimex.foundation3.xliff;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.brarimex.foundation3.core.utils.VersionManager;
import org.brarimex.foundation3.xliff.model.XliffDocument;
import org.brarimex.foundation3.xliff.model.XliffHeader;
import org.brarimex.foundation3.xliff.model.XliffHeader.XliffPhasesIterator;
import org.brarimex.foundation3.xliff.model.XliffHeader.XliffToolIterator;
import org.brarimex.foundation3.xliff.model.XliffPhase;
import org.brarimex.foundation3.xliff.model.XliffTool;

/**
 * Contains helper methods for managing the XLIFF phases
 */
public class PhaseHelper {

	/**
	 * Base phase names. Stored names carry a sequence suffix added by getNextPhasename, so
	 * "review" is stored as "review-1".
	 */
	public static final String PHASE_FREQUENTS = "extractfrequents"; //$NON-NLS-1$
	public static final String PHASE_PSEUDOEXPANSION = "pseudoexpansion"; //$NON-NLS-1$
	public static final String PHASE_PSEUDOTRANSLATION = "pseudotranslation"; //$NON-NLS-1$
	public static final String PHASE_ANALYSIS = "analysis"; //$NON-NLS-1$
	public static final String PHASE_MT = "mt"; //$NON-NLS-1$
	public static final String PHASE_TRANSLATION = "translation"; //$NON-NLS-1$
	public static final String PHASE_REVIEW = "review"; //$NON-NLS-1$
	public static final String PHASE_OFFLINEREVIEW = "offlinereview"; //$NON-NLS-1$
	public static final String PHASE_CLEANUP = "cleanup"; //$NON-NLS-1$
	public static final String PHASE_SEGMENTFINDER = "segmentfinder"; //$NON-NLS-1$
	public static final char PHASE_NAME_SEPARATOR = '-';

	// Pattern used to split the phase name in base and identifier,
	// e.g. input: Name-66663 Output: Name and -66663
	private static Pattern PHASE_NAME_BASE_PATTERN = Pattern
			.compile("^([\\w\\s]+)(\\u002D|\\u002D\\d+|\\d+|\\u241e\\d+|\\u241e)$"); //$NON-NLS-1$
	// Pattern used to check if phase name ends with "-" or "\u241e" followed
	// by a number
	private static Pattern PHASE_NAME_END_PATTERN = Pattern.compile("(\\u241e|\\u002D)\\d+$"); //$NON-NLS-1$
	// Pattern used to check if phase name ends with "-" followed by a number
	private static Pattern VALID_PHASE_NAME_END_PATTERN = Pattern.compile("(\\w+)\\u002D\\d+$"); //$NON-NLS-1$

	// Pattern used to find all ocurrences of the phase
	private static final String PHASE_NAME_PATTERN_FORMAT = "^%s(.{0}|\\d+|\\u002D\\d+|\\u241e\\d+)$"; //$NON-NLS-1$

	/**
	 * Copies all the tool definitions and all the phases from doc 1 into doc 2.
	 * 
	 * @param sourceDoc
	 * @param targetDoc
	 */
	public static void copyToolsAndPhases(XliffDocument sourceDoc, XliffDocument targetDoc) {
		// Copy all the tool definitions
		XliffToolIterator toolIterator = sourceDoc.getHeader().getXliffToolIterator();
		// Tools are copied before phases so that each copied phase's tool-id names a tool already
		// in the target. Ids are copied unchanged; getOrCreateTool does not rename them here.
		while (toolIterator.hasNext()) {
			XliffTool tool = toolIterator.next();
			targetDoc.getHeader().addTool(tool.getToolId(), tool.getToolName(), tool.getToolVersion());
		}

		// Copy all the phases and associate them with the tool definitions
		// (using the tool-id)
		XliffPhasesIterator phaseIterator = sourceDoc.getHeader().getXliffPhaseIterator();
		while (phaseIterator.hasNext()) {
			XliffPhase phase = phaseIterator.next();
			targetDoc
			.getHeader()
			.addPhase(
					phase.getPhaseName(),
					phase.getProcessName(),
					phase.getCompanyName(),
					phase.getContactName(),
					phase.getContactEmail(),
					phase.getContactPhone(),
					phase.getToolId(),
					phase.getJobId(),
					phase.getDate());
		}
	}

	/**
	 * Removes the identifier (number) part of the phase name
	 * 
	 * @param phasename
	 * @return
	 */
	public static String getIdentifierBasename(String phasename) {
		Matcher phaseNameBaseMatcher = PHASE_NAME_BASE_PATTERN.matcher(phasename);
		if (phaseNameBaseMatcher.matches()) {
			return phaseNameBaseMatcher.group(1);
		} else {
			return phasename;
		}
	}

	/**
	 * Calculates the next ID to be used in a new phase with the supplied base
	 * name. E.g., if base name is given as "MyName" and the header contains only
	 * MyName, MyName-2 and OtherName, then this method will return MyName-3
	 * 
	 * @param header
	 * @param phasenameBase
	 * @return
	 */
	public static String getNextPhasename(XliffHeader header, String phasenameBase) {
		if (StringUtils.isBlank(phasenameBase)) {
			throw new RuntimeException(Messages.getString("PhaseHelper.0")); //$NON-NLS-1$
		}

		// The phasenameBase MUST NOT match the PHASE_NAME_BASE_PATTERN to make
		// sure it will not cause problems when looking for patterns matches
		if (PHASE_NAME_BASE_PATTERN.matcher(phasenameBase).find()) {
			throw new RuntimeException(Messages.getString("PhaseHelper.1")); //$NON-NLS-1$
		}

		// First, search for last phasename matching xxxxxx-<NUMBER>
		Pattern phaseNamePattern = Pattern.compile(String.format(PHASE_NAME_PATTERN_FORMAT, Pattern.quote(phasenameBase)));
		XliffPhasesIterator it = header.getXliffPhaseIterator();
		// -1 means no phase matched. The bare base itself counts as index 0.
		int last = -1;
		while (it.hasNext()) {
			String existingPhaseName = it.next().getPhaseName();
			if (phaseNamePattern.matcher(existingPhaseName).matches()) {
				// A suffix beyond the int range makes Integer.parseInt throw
				// NumberFormatException.
				last = Math.max(last, getPhaseIndex(phasenameBase, existingPhaseName));
			}
		}

		// Return the next ID. If no ID was found, return 1
		if (last == -1) {
			last += 1;
		}
		last += 1;
		return phasenameBase + PHASE_NAME_SEPARATOR + String.valueOf(last);
	}

	/**
	 * Verifies if the supplied header contains a tool with the supplied name
	 * and version. If it doesn't, a new tool will be created. Otherwise, the
	 * existing one will be used. The returned value is the actual ID, which may
	 * be different from the one supplied.
	 * 
	 * @param header
	 * @return
	 */
	public static String getOrCreateTool(XliffHeader header, String toolId, String toolName, String toolVersion) {
		String id = toolId;

		ArrayList<String> ids = new ArrayList<>();
		XliffToolIterator it = header.getXliffToolIterator();
		while (it.hasNext()) {
			XliffTool tool = it.next();

			// Only name and version are compared. When a tool matches, its id is returned and the
			// requested toolId is ignored.
			if (tool.getToolName().equals(toolName) && tool.getToolVersion().equals(toolVersion)) {
				// It is there. use it as it is
				return tool.getToolId();
			}

			ids.add(tool.getToolId());
		}
		// Not found, add new and return
		if (ids.contains(id)) {
			// Counters are appended to the original toolId, not to the last try. With AP and AP1
			// taken, the new id is AP2.
			int i = 1;
			while (ids.contains(id)) {
				id = toolId + String.valueOf(i++);
			}
		}
		header.addTool(id, toolName, toolVersion);
		return id;
	}

	/**
	 * Returns a phase by ID
	 * 
	 * @param header
	 * @param phaseName
	 * @return
	 */
	public static XliffPhase getPhaseByID(XliffHeader header, String phaseName) {
		XliffPhasesIterator it = header.getXliffPhaseIterator();
		while (it.hasNext()) {
			XliffPhase phase = it.next();
			// The comparison is exact and case-sensitive. The first phase with that name wins, and
			// null is returned when none matches.
			if (phase.getPhaseName().equals(phaseName)) {
				return phase;
			}
		}
		return null;
	}

	/**
	 * Returns a List representing all the phases in the header, or an empty
	 * List if none
	 * 
	 * @param header
	 * @return
	 */
	public static List<XliffPhase> getPhases(XliffHeader header) {
		ArrayList<XliffPhase> result = new ArrayList<>();
		XliffPhasesIterator it = header.getXliffPhaseIterator();
		while (it.hasNext()) {
			result.add(it.next());
		}
		return result;
	}

	/**
	 * Returns the phases section for the supplied header
	 * 
	 * @param header
	 * @return
	 */
	public static String getPhasesAsXml(XliffHeader header) {
		StringBuilder result = new StringBuilder();
		result.append("<phase-group>"); //$NON-NLS-1$
		List<XliffPhase> phases = getPhases(header);
		for (XliffPhase phase : phases) {
			result.append(phase.asXML());
		}
		result.append("</phase-group>"); //$NON-NLS-1$
		return result.toString();
	}

	/**
	 * Returns a List representing all the tools in the header, or an empty List
	 * if none
	 * 
	 * @param header
	 * @return
	 */
	public static List<XliffTool> getTools(XliffHeader header) {
		ArrayList<XliffTool> result = new ArrayList<>();
		XliffToolIterator it = header.getXliffToolIterator();
		while (it.hasNext()) {
			result.add(it.next());
		}
		return result;
	}

	/**
	 * Returns the tools section for the supplied header
	 * 
	 * @param header
	 * @return
	 */
	public static String getToolsAsXml(XliffHeader header) {
		StringBuilder result = new StringBuilder();
		result.append("<tool-group>"); //$NON-NLS-1$
		List<XliffTool> tools = getTools(header);
		for (XliffTool tool : tools) {
			result.append(tool.asXML());
		}
		result.append("</tool-group>"); //$NON-NLS-1$
		return result.toString();
	}

	/**
	 * Validates if phasename ends with "-" followed by a number
	 * 
	 * @param phasename
	 *            - value to be validated
	 * @return boolean value - true if value is valid
	 */
	public static boolean isPhasenameFormValid(String phasename) {
		return VALID_PHASE_NAME_END_PATTERN.matcher(phasename).find();
	}

	/**
	 * Registers a phase for a document. The next sequence number is appended
	 * to the phase name and a new phase is created.
	 * 
	 * The returned phasename is the actual new phasename (which is different
	 * from the one supplied)
	 * 
	 * @param doc
	 * @param name
	 * @param sessionDate
	 */
	public static String registerPhase(XliffDocument doc, String name, Date sessionDate) {
		String companyName = "ExampleCo"; //$NON-NLS-1$
		String processName = name;
		// USERNAME is tried first, then USER, then "system". A whitespace-only USERNAME passes the
		// isEmpty check and is kept.
		String userName = System.getenv("USERNAME"); //$NON-NLS-1$
		if (StringUtils.isEmpty(userName)) {
			userName = StringUtils.defaultIfBlank(System.getenv("USER"), "system"); //$NON-NLS-1$ //$NON-NLS-2$
		}

		XliffHeader header = doc.getHeader();
		// The same tool entry is reused while the build number stays the same. A new build number
		// adds another tool, with a numbered id if "AP" is taken.
		String toolId = getOrCreateTool(header, "AP", "GLAP4", getBuildNumber()); //$NON-NLS-1$ //$NON-NLS-2$
		String phaseName = getNextPhasename(header, name);
		header.addPhase(phaseName, processName, companyName, userName, null, null, toolId, null, sessionDate);

		return phaseName;
	}

	/**
	 * Returns the version of the JAR containing the Version class
	 * 
	 * @return
	 */
	private static String getBuildNumber() {
		return VersionManager.getJarVersion("org.brarimex.foundation3.xliff.Version"); //$NON-NLS-1$
	}

	/**
	 * Returns the number that follows the base name in the given phase name,
	 * or 0 if there is none.
	 * 
	 * @param phasename
	 * @param name
	 * @return
	 */

	private static int getPhaseIndex(String phasename, String name) {
		// Here phasename is the base and name is the full existing phase name. "review-12" gives
		// offset 7 and index 12, "review7" gives offset 6 and index 7, and "review" gives an empty
		// suffix and index 0.
		int offset;
		if (PHASE_NAME_END_PATTERN.matcher(name).find()) {
			offset = phasename.length() + 1;
		} else {
			offset = phasename.length();
		}
		String suffix = name.substring(offset);
		if (StringUtils.isEmpty(suffix)) {
			return 0;
		}
		return Integer.parseInt(suffix);
	}
}
