/*
 * Receives Google Play services activity-recognition intents and turns the most probable activity
 * into the shared Globals.isMoving flag. onHandleIntent runs on the IntentService worker thread,
 * extracts the result and logs its label via getNameFromType. It sets isMoving true only for an
 * in-vehicle reading at or above Globals.ACTIVITY_DETECTION_CONFIDENCE_MIN. Other readings clear
 * the flag, while unknown and tilting leave it as it was, so an ambiguous sample does not change
 * the state. Any exception is swallowed.
 */
package com.mirotia.GeoTalkCommon;

import android.app.IntentService;
import android.content.Intent;

import com.generic.Globals;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;

public class ActivityRecognitionIntentService extends IntentService {
    /**
     * Android instantiates a service through its no-argument constructor, and the string passed
     * names the worker thread.
     */
    public ActivityRecognitionIntentService() {
        super("ActivityRecognitionIntentService");
    }
    public ActivityRecognitionIntentService(String name) {
        super(name);
    }
    @Override
    protected void onHandleIntent(Intent intent) {
        try{
            Globals.logIt("ACTUPDATE","INCOMING ITEM");
            if (ActivityRecognitionResult.hasResult(intent)) {
                ActivityRecognitionResult result = ActivityRecognitionResult.extractResult(intent);
                DetectedActivity mostProbableActivity = result.getMostProbableActivity();
                int confidence = mostProbableActivity.getConfidence();int activityType = mostProbableActivity.getType();
                String activityName = getNameFromType(activityType);
                Globals.logIt("ACTUPDATE","ACT SEEN IS:" + activityName + " WITH CONF OF " + String.valueOf(confidence));
                // An in-vehicle reading below the minimum falls through to the else-if, and since
                // it is neither unknown nor tilting it sets isMoving to false.
                if(activityType == DetectedActivity.IN_VEHICLE && confidence >= Globals.ACTIVITY_DETECTION_CONFIDENCE_MIN){
                    Globals.isMoving = true;}
                else if(activityType != DetectedActivity.UNKNOWN && activityType != DetectedActivity.TILTING){Globals.isMoving = false;}
            }}catch(Exception exc){}
    }
    /**
     * Maps an activity code to a lowercase label used only for logging, and any code without a
     * case gives "unknown".
     */
    private String getNameFromType(int activityType) {
        String strRet = "unknown";
        switch(activityType) {
            case DetectedActivity.IN_VEHICLE:
                strRet = "in_vehicle";
                break;
            case DetectedActivity.ON_BICYCLE:
                strRet = "on_bicycle";
                break;
            case DetectedActivity.ON_FOOT:
                strRet = "on_foot";
                break;
            case DetectedActivity.STILL:
                strRet = "still";
                break;
            case DetectedActivity.TILTING:
                strRet = "tilting";
                break;
            default:
                strRet = "unknown";
                break;
        }
        return strRet;
    }
}
