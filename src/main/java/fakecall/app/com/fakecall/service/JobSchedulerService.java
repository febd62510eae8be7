/*
 * Runs when a scheduled job fires: it reads the model JSON from the job extras, rebroadcasts it
 * under the fake action, and for a repeating call cancels the job and schedules a new one after
 * the repeat interval while the stored repeat counter allows. The counter lives in
 * SharedPreferences and is only read here; the CallUtil handlers advance it. onStartJob returns
 * false on every path, so the system treats the work as done once it returns.
 */
package fakecall.app.com.fakecall.service;

import android.annotation.SuppressLint;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.PersistableBundle;

import fakecall.app.com.fakecall.model.ModelFake;
import fakecall.app.com.fakecall.model.ModelFakeCall;
import fakecall.app.com.fakecall.model.ModelFakeMessage;
import fakecall.app.com.fakecall.util.CallUtil;
import fakecall.app.com.fakecall.util.FileUtil;
import fakecall.app.com.fakecall.util.Flog;

@SuppressLint("NewApi")
public class JobSchedulerService extends JobService {

    @Override
    public boolean onStartJob(final JobParameters jobParameters) {
        try {
            Flog.d("buildJobScheduler onstartjob ");
            PersistableBundle pb = jobParameters.getExtras();
            String strJSON = pb.getString(ModelFake.KEY_JSON_FAKE);
            ModelFake model;
            // The type is chosen by a substring test on the raw JSON: text containing
            // "type_alarm_call" is parsed as a call, anything else as a message.
            if(strJSON.contains("type_alarm_call")){
                model = ModelFakeCall.fromJson(strJSON);
            }else{
                model = ModelFakeMessage.fromJson(strJSON);
            }

            // The broadcast carries the original JSON string rather than the parsed model, so
            // receivers parse it again.
            Intent intent = new Intent();
            intent.setAction(ModelFake.KEY_FAKE_ACTION);
            intent.putExtra(ModelFake.KEY_JSON_FAKE,strJSON);
            sendBroadcast(intent);

            // Messages and single-run calls (repeatCount 0) finish here with no new job.
            if(((model instanceof ModelFakeCall) && ((ModelFakeCall)model).repeatCount==0) || model instanceof ModelFakeMessage) {
                Flog.d("buildJobScheduler job finish false ");
                jobFinished(jobParameters, false);
            }
            else{
                ModelFakeCall modelFakeCall = (ModelFakeCall) model;
                // The current job is cancelled before a new one is built under the same
                // requestPending id.
                FileUtil.canncelJobScheduler(getApplicationContext(),modelFakeCall.requestPending);
                if(hanldeRepeat(getApplicationContext(),modelFakeCall)){
                    // Minutes to milliseconds, e.g. repeatInterval 5 gives 5*60*1000 = 300000; the
                    // product is computed in int and only then widened to long.
                    long time = modelFakeCall.repeatInterval*60*1000;
                    CallUtil.buildJobScheduler(getApplicationContext(),modelFakeCall,time);
                }
                jobFinished(jobParameters, false);
            }

        }catch (Exception e){
            e.printStackTrace();
        }catch (Error e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns true only when an entry exists under "requestPending_repeatCount" and its count part
     * is at most repeatCount; e.g. requestPending 7, repeatCount 3 and stored "7_3_2" gives 2 <=
     * 3, so true. A missing entry gives false, so no new job is scheduled.
     */
    private boolean hanldeRepeat(Context context,ModelFakeCall modelCall){
        SharedPreferences sharedPreferences = context.getSharedPreferences("my_share_preferences", Context.MODE_PRIVATE);
        String keyRepeatCount = modelCall.requestPending +"_"+ modelCall.repeatCount;
        String valueRepeatCount = sharedPreferences.getString(keyRepeatCount, null);
        if(valueRepeatCount!=null) {
            // stored as "requestPending_repeatCount_timesDone"
            int value = Integer.parseInt(valueRepeatCount.split("_")[2]);
            if (value <= modelCall.repeatCount) {
                return true;
            }
        }
        return false;
    }
    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        Flog.d("CANNNNCELLL onStopJob "+jobParameters.getJobId());
        return false;
    }

}
