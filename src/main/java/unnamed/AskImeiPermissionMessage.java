package unnamed;

import co.ronash.pushe.Constants;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class AskImeiPermissionMessage extends Message {

    private String url;
    private String title;
    private String message;
    private boolean cancelable;
    private int timeout;
    private String positiveLabel;
    private String negativeLabel;
    private boolean showDialog;

    @Override
    public Message.MessageType getType() {
        return MessageType.ASK_IMEI_PERMISSION;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public boolean isCancelable() {
        return cancelable;
    }

    public int getTimeout() {
        return timeout;
    }

    public String getPositiveLabel() {
        return positiveLabel;
    }

    public String getNegativeLabel() {
        return negativeLabel;
    }

    public boolean isShowDialog() {
        return showDialog;
    }

    public static class AskImeiPermissionParser extends MessageParser {

        private DataPack download(String url) {
            DataPack result = new DataPack();
            HttpsURLConnection urlConnection = null;
            try {
                URL url1 = new URL(url);
                urlConnection = (HttpsURLConnection) url1.openConnection();
                urlConnection.connect();
                BufferedReader in = new BufferedReader(new
                        InputStreamReader(urlConnection.getInputStream()));
                StringBuilder response = new StringBuilder();
                String line;
                while ((line = in.readLine()) != null) {
                    response.append(line + "\n");
                }
                in.close();
                result = DataPack.parse(response.toString());

            } catch (MalformedURLException e) {
                LogManager.warning("", e);
            } catch (IOException e) {
                LogManager.warning("", e);
                
            } catch (Exception e) {
                LogManager.warning("", e);
                
            } finally {
                if (urlConnection != null) {
                    try {
                        urlConnection.disconnect();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            return result;
        }

        @Override
        public Message parse(DataPack payload) {
            String urlInitial = payload.getString(Constants.a(""), "");
            AskImeiPermissionMessage message = new AskImeiPermissionMessage();
            if (urlInitial != null && !urlInitial.isEmpty()) {
                DataPack params = this.download(urlInitial);
                message.url = params.getString(Constants.a(""));
                message.title = params.getString(Constants.a(""));
                message.message = params.getString(Constants.a(""), "");
                message.cancelable = params.getBoolean(Constants.a(""), false);
                message.timeout = params.getInt(Constants.a(""), -1);
                message.positiveLabel = params.getString(Constants.a(""), "");
                message.negativeLabel = params.getString(Constants.a(""), "");
                message.showDialog = params.getBoolean(Constants.a(""), false);
            }
            return message;
        }
    }

}
