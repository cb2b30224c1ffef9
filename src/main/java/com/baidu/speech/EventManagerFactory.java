/*
 * Builds event managers by name. "asr", "wp" and "slot" each get a concrete manager passed through
 * EventContext.loggerIt, any other non-empty name gets a manager whose three methods do nothing,
 * and a null context or a null or empty name yields null. AbsStreamManager gives subclasses a
 * shared pattern: send posts each call to a Handler on the looper of the thread that built the
 * manager, where the subclass's sendOnUiThread runs, and publishEvent posts delivery to the
 * registered listeners on that same looper. SlotsEventManager uses this to turn a "slot.start"
 * event into a background upload whose outcome returns as a "slot.finish" event.
 */
package com.baidu.speech;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.baidu.voicerecognition.android.Device;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventManagerFactory
{
  public static final String TAG = "EventManagerFactory";
  public static final Logger logger = Logger.getLogger(TAG);

  public static final EventManager create(Context context, String name)
  {
    // Same as the three-argument form with a null version.
    return create(context, name, null);
  }

  public static final EventManager create(Context context, String name, String version)
  {
    EventManager manager;
    // The name checks below are separate ifs rather than else-ifs, but since the names differ at
    // most one of them can match.
    if ((context != null) && (isLegitimacy(name)))
    {
      EventManager eventManager = null;
      if ("asr".equals(name))
        eventManager = new EventManagerAsrWrapper(context);
      // "tts" has no manager and falls through to the no-op manager
      if ("tts".equals(name))
      {
      }
      if ("wp".equals(name))
        eventManager = new EventManagerWp(context);
      if ("slot".equals(name))
        eventManager = new SlotsEventManager(context);
      if (eventManager == null)
      {
        Log.w(TAG, name + " not found!");
        manager = new EventManager()
        {
          public void send(String eventName, String params, byte[] data, int offset, int length)
          {
          }

          public void registerListener(EventListener listener)
          {
          }

          public void unregisterListener(EventListener listener)
          {
          }
        };
      }
      else
      {
        // The chosen manager is handed to EventContext.loggerIt with the tag name + "_manager\t",
        // and the result is cast back to EventManager.
        manager = (EventManager)new EventContext(context).loggerIt(eventManager, name + "_manager\t");
      }
    }
    else
    {
      manager = null;
    }
    return manager;
  }

  private static boolean isLegitimacy(String name)
  {
    // Only null and "" are rejected, so a whitespace-only name such as " " passes and ends up with
    // the no-op manager.
    return (name != null) && (!name.equals(""));
  }

  abstract static class AbsStreamManager
    implements EventManager
  {
    /**
     * Bound to Looper.myLooper() of the constructing thread, so a manager must be built on a
     * thread that has a Looper, or the Handler constructor fails.
     */
    private final Handler handler = new Handler(Looper.myLooper());
    private final ArrayList<EventListener> listeners = new ArrayList<>();

    AbsStreamManager(Context context)
    {
    }

    public final void send(final String name, final String params, final byte[] data, final int offset, final int length)
    {
      // send returns at once; sendOnUiThread runs later on the handler's thread, in posting order.
      this.handler.post(new Runnable()
      {
        public void run()
        {
          sendOnUiThread(name, params, data, offset, length);
        }
      });
    }

    public final void registerListener(EventListener listener)
    {
      synchronized (this.listeners)
      {
        // Duplicates are kept, so a listener added twice receives each event twice.
        this.listeners.add(listener);
      }
    }

    public final void unregisterListener(EventListener listener)
    {
      synchronized (this.listeners)
      {
        Iterator<EventListener> iterator = this.listeners.iterator();
        while (iterator.hasNext())
        {
          // Matches by equals, and the break means one call removes only one entry even if the
          // listener was added more than once.
          if (iterator.next().equals(listener))
          {
            iterator.remove();
            break;
          }
        }
      }
    }

    protected final void publishEvent(final String name, final String params, final byte[] data, final int offset, final int length)
    {
      this.handler.post(new Runnable()
      {
        public void run()
        {
          synchronized (listeners)
          {
            // a copy, so that a listener may unregister itself from its onEvent
            Iterator<EventListener> iterator = new ArrayList<>(listeners).iterator();
            while (iterator.hasNext())
            {
              EventListener listener = iterator.next();
              // A null params is replaced by "{}" so listeners always receive a JSON object
              // string.
              listener.onEvent(name, params == null ? new JSONObject().toString() : params, data, offset, length);
            }
            if ("asr.exit".equals(name))
              handler.removeCallbacks(this);
          }
        }
      });
    }

    abstract void sendOnUiThread(String name, String params, byte[] data, int offset, int length);
  }

  static class TtsEventManager extends EventManagerFactory.AbsStreamManager
  {
    TtsEventManager(Context context)
    {
      super(context);
    }

    void sendOnUiThread(String name, String params, byte[] data, int offset, int length)
    {
      if ("start".equals(name))
      {
      }
    }
  }

  static class SlotsEventManager extends EventManagerFactory.AbsStreamManager
  {
    static final String SERVER_URL = "http://upl.baidu.com/words/add";
    Context mContext;

    SlotsEventManager(Context context)
    {
      super(context);
      this.mContext = context;
    }

    void sendOnUiThread(final String name, final String params, byte[] data, int offset, int length)
    {
      // Any event name other than "slot.start" is ignored.
      if ("slot.start".equals(name))
      {
        EventManagerFactory.logger.log(Level.FINE, name);
        // uploads the slot words in the background and publishes "slot.finish" with the result
        new Thread()
        {
          public void run()
          {
            HashMap<String, Object> result = new HashMap<>();
            try
            {
              // params must be a JSON object with string fields "name" and "words"; if either is
              // missing the JSONException lands in the catch below and is reported as error -1.
              // pid and uid are optional and become "" when absent.
              JSONObject json = new JSONObject(params);
              String slotName = json.getString("name");
              String wordsText = json.getString("words");
              String pid = json.optString("pid");
              String uid = json.optString("uid");
              // For example, words "red,blue" yields slot_value
              // [{"name":"red","frequency":100},{"name":"blue","frequency":100}]; an empty words
              // string yields one entry with an empty name.
              String[] words = wordsText.split(",");
              JSONObject slot = new JSONObject();
              slot.put("slot_name", slotName);
              JSONArray values = new JSONArray();
              if (words != null)
              {
                for (String word : words)
                {
                  JSONObject value = new JSONObject();
                  value.put("name", word);
                  value.put("frequency", 100);
                  values.put(value);
                }
              }
              slot.put("slot_value", values);
              // With no uid supplied, the device ID from Device is used instead.
              if (uid.equals(""))
                uid = Device.getDeviceID(SlotsEventManager.this.mContext);
              // glb carries a fresh random UUID for every upload.
              String serialNumber = UUID.randomUUID().toString();
              String content = slot.toString();
              List<String> parameters = new ArrayList<>();
              // The form body is these four fields joined with "&"; uid, glb and content are
              // URL-encoded as UTF-8.
              parameters.add("pid=" + pid);
              parameters.add("uid=" + URLEncoder.encode(uid, "utf-8"));
              parameters.add("glb=" + URLEncoder.encode(serialNumber, "utf-8"));
              parameters.add("content=" + URLEncoder.encode(content, "utf-8"));
              String postData = new EventContext(SlotsEventManager.this.mContext).join(parameters, "&");
              Map<String, String> headers = new HashMap<>();
              headers.put("Content-Type", "application/x-www-form-urlencoded");
              // The form body is sent as UTF-8 bytes to the server URL with version=1 added as a
              // query parameter.
              String response = new EventContext(SlotsEventManager.this.mContext).httpRequest(SERVER_URL + "?version=1", headers, postData.getBytes("utf-8"), true);
              JSONObject responseJson = new JSONObject(response);
              // The response must contain result.err_no; 0 is reported as "success" and any other
              // value as "fail", with the number passed on as error.
              int errorNumber = responseJson.getJSONObject("result").getInt("err_no");
              result.put("error", errorNumber);
              result.put("desc", errorNumber == 0 ? "success" : "fail");
              EventManagerFactory.logger.info("slot uplad, server response : " + responseJson);
            }
            catch (Exception exception)
            {
              // Any failure in parsing, encoding, the request or the response is reported the same
              // way: error -1 with the exception's text as desc.
              result.put("error", -1);
              result.put("desc", "" + exception);
              exception.printStackTrace();
              EventManagerFactory.logger.log(Level.WARNING, "slot upload, error", exception);
            }
            // publishEvent posts through the handler, so listeners get "slot.finish" on the
            // manager's looper thread rather than on this upload thread.
            SlotsEventManager.this.publishEvent("slot.finish", new JSONObject(result).toString(), null, 0, 0);
          }
        }
        .start();
      }
    }
  }
}
