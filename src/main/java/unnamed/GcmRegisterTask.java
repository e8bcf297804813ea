/*
 * Fetches a GCM token for the stored sender id and saves it as the registration id. If the
 * instance-id store already reports status 1, its stored token is saved instead and no request is
 * made. A null token, a token shorter than 100 characters, an IOException or an UpstreamException
 * returns RESCHEDULE, so the job runs again.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

/*
Registers application in GCM network.
 */
@JobSettings(persisted = true, requiresNetwork = true, requiresCharging = true)
@TaskMarker
public class GcmRegisterTask implements Task {

	public GcmRegisterTask() {
	}

	@Override
	public TaskResult execute(Context context, DataPack bundle) {
		RegistrationManager rm = new RegistrationManager(context);

		// a token is already available: just save it
		if (InstanceIdStore.getInstance(context).getStatus() == 1) {
			rm.saveRegistrationId(
					InstanceIdStore.getInstance(context).getToken());
			return TaskResult.SUCCESS;
		}
		Log.i("Pushe", "Trying to register to GCM");
		new AppInfo(context);
		// This value is read before the request and is used only in the success log.
		String instanceId = rm.getRegistrationId();

		try {
			String currentSenderId = InstanceIdStore.getInstance(context)
					.getSenderId();
			String token = InstanceID.getInstance(context)
					.getToken(currentSenderId, "GCM",
							null);
			if (token == null){
				LogManager.error("GCM register, "
						+ "Invalid token received from GCM, token is null " );
				return TaskResult.RESCHEDULE;
			}else if(token.length() < 100){
				LogManager.error("GCM register, Invalid token received from "
						+ "GCM, token length is less than 100"
					, new LogParams("token",token));
				return TaskResult.RESCHEDULE;
			}else{
				LogManager.info("Successfully registered to GCM",
						new LogParams("Instance ID", instanceId,
								"Sender ID",
								InstanceIdStore.getInstance(context)
										.getSenderId(),
								"Token", token));
			}
			// A token that differs from the stored one is reported before it replaces the stored
			// one.
			if(!token.equals(InstanceIdStore.getInstance(context)
					.getToken()))
				rm.reportBroadcast();
			rm.saveRegistrationId(token);
			Log.i("Pushe", "Successfully registered to GCM");
		} catch (IOException | UpstreamException e) {
			LogManager.warning("Registering with GCM server failed - "
					+ e.getLocalizedMessage(),
					new LogParams("Message", e.getMessage()));
			Log.e("Pushe", "Registering with GCM server failed. " +
					e.getLocalizedMessage());
			return TaskResult.RESCHEDULE;
		}
		return TaskResult.SUCCESS;
	}
}
