package org.brarimex.foundation3.solr.model.update;

import org.apache.solr.common.params.ModifiableSolrParams;

public enum CommitOption {

	NONE, SOFT, HARD, SOFT_WAIT, HARD_WAIT;

	/**
	 * Get commit from requested parameters.
	 * 
	 * @param parameters
	 *            parameters
	 * 
	 * @return commit option
	 */
	public static CommitOption getOption(ModifiableSolrParams parameters) {
		// Missing flags count as false, and softCommit and waitSearcher are read only when commit
		// is true.
		if (parameters.getBool("commit", false)) {
			boolean wait = parameters.getBool("waitSearcher", false);
			if (parameters.getBool("softCommit", false)) {
				if (wait) {
					return SOFT_WAIT;
				}
				return SOFT;
			} else {
				if (wait) {
					return HARD_WAIT;
				}
				return HARD;
			}
		}
		return NONE;
	}

	/**
	 * Set option to requested parameters.
	 * 
	 * @param params
	 *            parameters
	 * @param option
	 *            commit option or none
	 */
	public static void setOption(ModifiableSolrParams params,
			CommitOption option) {
		// null is treated as NONE. All three keys are removed so no stale flag survives, and
		// getOption on the result returns the same option.
		if (option == null || option == NONE) {
			params.remove("commit");
			params.remove("softCommit");
			params.remove("waitSearcher");
			return;
		}
		params.set("commit", true);
		params.set("softCommit", SOFT.equals(option) || SOFT_WAIT.equals(option));
		params.set("waitSearcher", SOFT_WAIT.equals(option) || HARD_WAIT.equals(option));
	}
}
