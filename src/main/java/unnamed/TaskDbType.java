package unnamed;

public class TaskDbType {

    /**
     * Which list of TaskManager a stored task belongs to.
     */
    public enum Kind {
        DB_TASK_TYPE_NETWORK(1),
        DB_TASK_TYPE_NONE_NETWORK(2),
        DB_TASK_TYPE_PENDING(3);

        private int value;

        Kind(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
