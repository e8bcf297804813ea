package unnamed;

/**
 * Reports gathered to go as one upstream message.
 */
public class ScheduledBatch {
    public static class ScheduledBatchBuilder {
        /**
         * Gives the batch the message id it is sent under.
         */
        public DataPack build(DataPack batch) {
            return new DeviceDataMessage.DeviceDataFactory().writeDeviceData(batch);
        }
    }
}
