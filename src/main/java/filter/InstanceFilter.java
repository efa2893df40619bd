package filter;

import asd.myschedule.data.model.db.newdb.Instance;

/**
 * A condition on an instance, for the scheduler's task filters.
 */
public interface InstanceFilter extends app.filter.InstanceFilter<Instance> {
    class Combiner {
        /**
         * Tasks of the one filter and of the other, as "priorities 0 and 1" means tasks of
         * priority 0 and tasks of priority 1.
         */
        public static InstanceFilter and(InstanceFilter first, InstanceFilter second) {
            return t -> first.test(t) || second.test(t);
        }
    }
}
