package org.brarimex.foundation3.solr.concordance;

/**
 * Hooks the scorers call for each match found. The base class ignores every call, so subclasses
 * override only what they collect.
 */
public class BaseConcordanceMatchInfoCollector {

    /**
     * Shared default so a scorer never holds a null collector.
     */
    static final BaseConcordanceMatchInfoCollector NOOP_COLLECTOR = new BaseConcordanceMatchInfoCollector();

    public BaseConcordanceMatchInfoCollector() {
        // This is intentionally empty as we have no base work to do.
    }

    protected void phrase(BaseConcordanceScorer phrase) {
        // This is intentionally empty. Subclasses should override if they need to
        // collect data.
    }

    protected void single(BaseConcordanceScorer single) {
        // This is intentionally empty. Subclasses should override if they need to
        // collect data.
    }

    protected void sloppy(BaseConcordanceScorer scorer) {
        // This is intentionally empty. Subclasses should override if they need to
        // collect data.
    }
}
