/*
 * Runs start-up registration on a background thread and hands the outcome to
 * MelrerelManager.setReady. It installs a fresh client and fetches the server application
 * configuration when no app id is known or an update is due. When a configuration was just
 * received or no app id exists, and no registration id is stored, it registers with GCM. It then
 * re-registers the device and, once an app id exists, starts an inbox update.
 */
package com.melrerel;

import android.os.AsyncTask;

import com.melrerel.connection.MelrerelClient;
import com.melrerel.inbox.Update;
import com.melrerel.utils.Utils;
import com.google.android.gcm.GCMRegistrar;

/*
 * This class make the registration of the application to the cloud.
 * The setup class run asynchronously
 */
public class Setup extends AsyncTask<Void, Void, Boolean> {

    @Override
    protected Boolean doInBackground(Void... params) {

        // Later steps overwrite this, so unless setup stops early the returned value is the
        // re-registration result.
        Boolean resultSetup = false;
//for counting steps in setup
        int step = 0;
        Utils.Debug("Setup DEBUG: " + step + "/5 - start setup");

        MelrerelManager.setClient(new MelrerelClient());
        // Without the layout ids nothing else runs and setup reports false.
        if (MelrerelManager.getLayoutIds() == false) {
            Utils.Debug("Setup DEBUG:getLayoutIds is false");
            resultSetup = false;
        } else {
            boolean appConfigReceived = false;
            if ((MelrerelManager.getAppId() == 0)
                    || MelrerelManager.timeToUpdateConfiguration()) {
                step++;
                Utils.Debug("Setup DEBUG: " + step
                        + "/5 - get server application configuration");
                try {
                    resultSetup = MelrerelManager
                            .getServerApplicationConfiguration();
                    appConfigReceived = true;
                } catch (MelrerelClientException e) {
                    Utils.Debug("Failed to get app configuration from server.");
                    Utils.DebugException(e);
                    // A failed configuration fetch ends setup at once with false, skipping GCM and
                    // re-registration.
                    return false;
                }

            }

            // GCM is checked only when the app id is still 0 or a configuration was fetched in
            // this same pass.
            if ((MelrerelManager.getAppId() == 0) || appConfigReceived) {
                GCMRegistrar.checkDevice(MelrerelManager.getContext());
                GCMRegistrar.checkManifest(MelrerelManager.getContext());
                // Registers only when no registration id is stored and a non-empty sender id is
                // known.
                if (GCMRegistrar
                        .getRegistrationId(MelrerelManager.getContext())
                        .equals("")
                        && (MelrerelManager.getSenderId() != null && !MelrerelManager
                        .getSenderId().equals(""))) {
                    step++;
                    Utils.Debug("Setup DEBUG: " + step
                            + "/5 - register in GCM using "
                            + MelrerelManager.getSenderId());
                    GCMRegistrar.register(MelrerelManager.getContext(),
                            MelrerelManager.getSenderId());
                } else {
                    Utils.Debug("Setup DEBUG: device already registered in GCM");
                }
            }

            try {
                resultSetup = MelrerelManager.reRegisterDevice();
            } catch (MelrerelClientException e1) {
                Utils.DebugException(e1);
                resultSetup = false;
            }

            //update inbox from setup call, persistent messages on first run

            if (MelrerelManager.getAppId() != 0) {
                // The FirstTimeExecution preference defaults to true, so a missing preference asks
                // for persistent messages; once it is false, regular updates are fetched instead.
                boolean persistentMessages = MelrerelManager.getSharedPreferences().getBoolean("FirstTimeExecution", true);
                if (persistentMessages) {
                    Update update = new Update();
                    update.execute("Persistent");
                } else {
                    Update update = new Update();
                    update.execute("Regular");
                }
            }
        }
        return resultSetup;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // Runs on the main thread after doInBackground; the ready flag is set even when setup
        // failed, and then carries false.
        MelrerelManager.setReady(result);
    }
}
