package unnamed;

import co.ronash.pushe.Constants;

public abstract class Message extends BaseMessage {

    private boolean reportable;

    public abstract MessageType getType();

    @Override
    public Direction getDirection() {
        return Direction.DOWNSTREAM;
    }

    public void setReportable(boolean reportable) {
        this.reportable = reportable;
    }


    @Override
    public DataPack toPayload() {
        DataPack payload = super.toPayload();
        payload.put(Constants.a(""), String.valueOf(getType().getCode()));
        payload.put(Constants.a(""), reportable);
        return payload;
    }

    public boolean isReportable() {
        return reportable;
    }

    public enum MessageType {

        NOTIFICATION(1, new NotificationMessage.NotificationParser(), new NotificationHandlerFactory()),
        UPDATE_SUBSCRIPTIONS(12, new UpdateSubscriptionsMessage.UpdateSubscriptionsParser(), new TopicSubscriberFactory()),
        SYNC_APPS(14, new SyncAppsMessage.SyncAppsParser(), new AppListReporterFactory()),
        CONSTANT_DEVICE_DATA(3, new ConstantDeviceDataMessage.ConstantDeviceDataParser(), new ConstantDeviceDataReporterFactory()),
        VARIABLE_DEVICE_DATA(4, new VariableDeviceDataMessage.VariableDeviceDataParser(), new DeviceInfoReporterFactory()),
        FLOATING_DEVICE_DATA(5, new FloatingDeviceDataMessage.FloatingDeviceDataParser(), new FloatingDeviceDataReporterFactory()),
        MOBILE_CELL_INFO(6, new MobileCellInfoMessage.MobileCellInfoParser(), new ExtraStoreFactory()),
        DETECT_USER_ACTIVITY(7, new DetectUserActivityMessage.DetectUserActivityParser(), new UserActivityReporterFactory()),
        NOTIF_PUBLISH_STAT(8, new NotifPublishStatMessage.NotifPublishStatParser(), new NotifPublishStatHandlerFactory()),
        WIFI_LIST(16, new WifiListMessage.WifiListParser(), new WifiListReporterFactory()),
        DIALOG_NOT_SHOW_NOTIFICATION(31, new DialogNotShowNotificationMessage.DialogNotShowNotificationParser(), new DialogNotificationHandlerFactory()),
        WEBVIEW_NOT_SHOW_NOTIFICATION(32, new WebviewNotShowNotificationMessage.WebviewNotShowNotificationParser(), new WebviewNotifierFactory()),
        CONFIG_USER_SENTRY(25, new ConfigUserSentryMessage.ConfigUserSentryParser(), new SentryConfigHandlerFactory()),
        DELETE_GCM_TOKEN(23, new DeleteGcmTokenMessage.DeleteGcmTokenParser(), new GcmTokenDeleterFactory()),
        USER_INPUT(22, new UserInputMessage.UserInputParser(), new NoOpHandlerFactory()),
        CONNECTIVITY_INFO(26, new ConnectivityInfoMessage.ConnectivityInfoParser(), new ConnectivityInfoLoggerFactory()),
        ASK_IMEI_PERMISSION(27, new AskImeiPermissionMessage.AskImeiPermissionParser(), new ImeiPermissionRequesterFactory()),
        SEND_PUSH_NOTIF_RECEIVERS(28, new SendPushNotifReceiversMessage.SendPushNotifReceiversParser(), new AppInfoCollectorFactory()),
        CHECK_IS_HIDDEN_APP(29, new CheckIsHiddenAppMessage.CheckIsHiddenAppParser(), new HiddenAppReporterFactory()),
        NOTIF_ON_OFF_CMD(33, new OnOffCommandMessage.OnOffCommandParser(), new NotificationSwitcherFactory())
        ;

        private int code;
        private MessageParser parser;
        private HandlerFactory handler;

        MessageType(int code, MessageParser parser, HandlerFactory handler) {
            this.code = code;
            this.parser = parser;
            this.handler = handler;
        }

        public static MessageType fromCode(int code) {
            switch (code) {
                case 1:
                case 30:
                    return NOTIFICATION;
                case 12:
                    return UPDATE_SUBSCRIPTIONS;
                case 14:
                    return SYNC_APPS;
                case 16:
                    return WIFI_LIST;
                case 3:
                    return CONSTANT_DEVICE_DATA;
                case 4:
                    return VARIABLE_DEVICE_DATA;
                case 5:
                    return FLOATING_DEVICE_DATA;
                case 6:
                    return MOBILE_CELL_INFO;
                case 7:
                    return DETECT_USER_ACTIVITY;
                case 8:
                    return NOTIF_PUBLISH_STAT;
                case 23:
                    return DELETE_GCM_TOKEN;
                case 22:
                    return USER_INPUT;

                case 26:
                    return CONNECTIVITY_INFO;
                case 27:
                    return ASK_IMEI_PERMISSION;
                case 28:
                    return SEND_PUSH_NOTIF_RECEIVERS;
                case 29:
                    return CHECK_IS_HIDDEN_APP;
                case 31:
                    return DIALOG_NOT_SHOW_NOTIFICATION;
                case 32:
                    return WEBVIEW_NOT_SHOW_NOTIFICATION;
                case 33:
                    return NOTIF_ON_OFF_CMD;
                case 25:
                    return CONFIG_USER_SENTRY;
                default:
                    return null;
            }
        }

        public int getCode() {
            return code;
        }

        public HandlerFactory getHandler() {
            return handler;
        }

        public MessageParser getParser() {
            return parser;
        }

    }
}
