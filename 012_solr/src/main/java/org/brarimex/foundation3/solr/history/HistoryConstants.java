package org.brarimex.foundation3.solr.history;

@Deprecated
public class HistoryConstants {
	/**
	 * The command is used to clear history compoments of server data (i.e.,
	 * _history_ and _revision_ and the fields that need to be reverted from
	 * their corresponding history components).
	 */
	public static final String CLEAR_REVISION_COMMAND = "clear";

	/**
	 * The command is used to update history compoments of server data (i.e.,
	 * _history_ and _revision_).
	 * <p>
	 * This command can also be used to add a server data.
	 */
	public static final String ADD_REVISION_COMMAND = "add";

	/**
	 * The command is a special revision command that can be used to revert
	 * server data to the version that is currently in history.
	 */
	public static final String REVERT_LAST_COMMAND = "last";

	/**
	 * The command is a special revision command neither clear history nor
	 * update history.
	 */
	public static final String SKIP_COMMAND = "skip";
}
