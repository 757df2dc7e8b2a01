/*
 * Runs one click report off the main thread. startClick stores the event id and starts the thread,
 * and run sends the id through EventClickRequest. The reply must be JSON with status SUCCESS and
 * an integer click count under data. A null reply, another status, or any exception from the
 * network or parsing ends in onClickFailed; otherwise onClickSucceeded gets the count. Both
 * callbacks only log, and they run on this worker thread.
 */
package com.seltezo.event.eventlist;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

public class EventClickThread extends Thread{
    private int activityId;
    private Context context;

    private final String tag = "GetEventClickThread";
    private EventClickRequest request;

    public EventClickThread(Context context){
        this.context = context;
        request = new EventClickRequest(this.context);
        setName(tag);
    }

    @Override
    public void run(){

        try{
            String data = request.addClick(activityId);
            if(data == null){
                onClickFailed();
                return;
            }
            Log.v(tag, "" + data);
            JSONObject json = new JSONObject(data);
            if(!json.getString("status").equals("SUCCESS")){
                onClickFailed();
                return;
            }
            int clicksNum = json.getInt("data");
            onClickSucceeded(clicksNum);

        }catch(Exception e){
            e.printStackTrace();
            onClickFailed();
        }
    }

    public void onClickSucceeded(int clickNum){
        Log.v(tag,"eventClickSucceed");
        Log.v(tag, "clickNum:"+clickNum);
    }

    public void onClickFailed(){
        Log.v(tag,"eventClickFailed");
    }

    @Override
    public synchronized void start(){
        super.start();
    }

    /**
     * The id has to be set before start so that run reads it. A Thread can start only once, so
     * calling this a second time on the same object throws IllegalThreadStateException.
     */
    public void startClick(int activityId){
        this.activityId = activityId;
        start();
    }


}
