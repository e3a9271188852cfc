/*
 * Plays one track at a time through Android's MediaPlayer and reports each state change through
 * notifyService, tagged with the current item's session id. play resets or recreates the player,
 * registers this object for the prepared, error and completion callbacks, then prepares
 * asynchronously. onPrepared starts playback, first seeking to any saved resume position.
 * startUpdates posts messages to a PlayerHandler, which polls playback progress and, for live
 * items, runs LiveInfoTask to refresh title, artist and cover from an XML feed; release stops the
 * player and removes those messages. pause, resume and release read mCurrentItem, so play must
 * have set it first.
 */
package com.allevan.android.goevent.goframework.audio.android;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;

import com.allevan.android.goevent.gcframework.util.GCSyncService;
import com.allevan.android.goevent.gcframework.util.GCXMLUtils;
import com.allevan.android.goevent.goframework.audio.GOAbstractAudioPlayer;
import com.allevan.android.goevent.goframework.audio.GOAudioConstants;
import com.allevan.android.goevent.goframework.audio.GOAudioPlayerListener;
import com.allevan.android.goevent.goframework.audio.GOAudioTrackItem;
import com.allevan.android.goevent.goframework.util.Time;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Audio player backed by the Android native MediaPlayer.
 */
public class GONativePlayer
  extends GOAbstractAudioPlayer
  implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

  /**
   * Package-private so PlayerHandler can read the position; it is null after release, and play
   * creates a new one when it finds it null.
   */
  MediaPlayer mediaPlayer;
  private Handler handler;
  /**
   * Milliseconds to seek to on the next onPrepared, used only when handlesPause. release saves it
   * and play clears it whenever an existing player is reset, so it survives only a release
   * followed by play of the same item. Example: release at 42000 sets 42000, play of the same
   * track seeks there, then the value returns to 0.
   */
  private int resumePosition;
  private boolean handlesPause;

  /**
   * Polling status delay
   */
  static final long LIVE_POLL_DELAY = 30 * Time.GD_SECOND;
  /**
   * Both delays are multiples of Time.GD_SECOND and are passed to sendEmptyMessageDelayed by
   * PlayerHandler when it reposts its polling messages.
   */
  static final long PROGRESS_DELAY = 1 * Time.GD_SECOND;

  public GONativePlayer(boolean handlesPause) {
    mediaPlayer = new MediaPlayer();
    // The handler is built without an explicit Looper, so it is tied to the calling thread's
    // looper; its messages and the player callbacks it triggers run on that thread.
    handler = new PlayerHandler(this);
    this.resumePosition = 0;
    this.handlesPause = handlesPause;
  }

  @Override
  public boolean isHandlingPause() {
    return handlesPause;
  }

  /**
   * Return true if the mediaPlayer is playing;
   */
  @Override
  public boolean isPlaying() {
    return (mediaPlayer != null ? mediaPlayer.isPlaying() : false);
  }


  @Override
  public void onCompletion(MediaPlayer mp) {
    // Completion while in the playing state is a normal end of track; completion in any other
    // state except error is reported as an error, and an existing error is not reported twice.
    if (getPlayerStatus() == GOAudioConstants.AudioStatus.AUDIO_STATUS_PLAYING) {
      this.notifyService(GOAudioConstants.AudioStatusExtended.AUDIO_STATUS_END_OF_TRACK, mCurrentItem.getSessionId());
    } else if (getPlayerStatus() != GOAudioConstants.AudioStatus.AUDIO_STATUS_ERROR) {
      this.notifyService(GOAudioConstants.AudioStatus.AUDIO_STATUS_ERROR, mCurrentItem.getSessionId());
    }
  }

  @Override
  public boolean onError(MediaPlayer mp, int what, int extra) {
    this.notifyService(GOAudioConstants.AudioStatus.AUDIO_STATUS_ERROR, mCurrentItem.getSessionId());
    return true; // Error handled here, so onCompletion is not called
  }


  @Override
  public void onPrepared(MediaPlayer mp) {
    if (handlesPause) {
      // Seeking must happen after preparation and before start so playback begins at the saved
      // point; zeroing it afterwards makes the next prepare start from the beginning.
      mediaPlayer.seekTo(resumePosition);
      resumePosition = 0;
    }

    mediaPlayer.start();
    this.notifyService(GOAudioConstants.AudioStatus.AUDIO_STATUS_PLAYING, mCurrentItem.getSessionId());
  }

  @Override
  public void pause() {
    if (mediaPlayer != null) {
      mediaPlayer.pause();
    }
    // The idle status is sent even when there is no player to pause.
    this.notifyService(GOAudioConstants.AudioStatus.AUDIO_STATUS_IDLE, mCurrentItem.getSessionId());
  }


  @Override
  public void play(final Context context, final GOAudioTrackItem mAudioTrackItem) throws Exception {
    try {

      // A different track, judged by equals, drops any saved resume position before becoming the
      // current item.
      if (mCurrentItem == null || !mAudioTrackItem.equals(mCurrentItem)) {
        if (handlesPause) {
          resumePosition = 0;
        }
        mCurrentItem = mAudioTrackItem;
      }

      if (mediaPlayer == null) {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setWakeMode(context, PowerManager.PARTIAL_WAKE_LOCK);
      } else {
        if (handlesPause) {
          resumePosition = 0;
        }
        // reset returns the existing player to its idle state, which MediaPlayer requires before
        // setDataSource can be called again.
        mediaPlayer.reset();
      }

      this.notifyService(GOAudioConstants.AudioStatus.AUDIO_STATUS_WAITING, mAudioTrackItem.getSessionId());

      // Listeners are attached before prepareAsync so the prepared or error callback reaches this
      // object.
      mediaPlayer.setOnPreparedListener(this);
      mediaPlayer.setOnErrorListener(this);
      mediaPlayer.setOnCompletionListener(this);

      mediaPlayer.setDataSource(mAudioTrackItem.getTrackUrl());
      mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

      this.notifyService(GOAudioConstants.AudioStatus.AUDIO_STATUS_WAITING, mCurrentItem.getSessionId());

      // prepare async to not block main thread
      mediaPlayer.prepareAsync();
      // Polling starts as soon as preparation is requested, not when onPrepared fires.
      startUpdates();

    } catch (Exception e) {
      // Any exception here, for example from setDataSource, is reported as an error status and is
      // not rethrown to the caller.
      this.notifyService(GOAudioConstants.AudioStatus.AUDIO_STATUS_ERROR, mAudioTrackItem.getSessionId());
    }
  }

  /**
   * Stop and release mediaPlayer
   */
  @Override
  public void release() {
    if (mediaPlayer != null) {

      if (handlesPause) {
        // The position is read before stop and release, since the player cannot be queried once
        // released.
        resumePosition = mediaPlayer.getCurrentPosition();
      }

      mediaPlayer.stop();
      mediaPlayer.release();
      mediaPlayer = null;

      this.notifyService(GOAudioConstants.AudioStatus.AUDIO_STATUS_IDLE, mCurrentItem.getSessionId());

      // Pending polling messages are removed only when a player existed; with no player this
      // method sends nothing and leaves the handler untouched.
      stopUpdates();
    }
  }

  @Override
  public void resume() {
    if (mediaPlayer != null) {
      mediaPlayer.start();
    }
    this.notifyService(GOAudioConstants.AudioStatus.AUDIO_STATUS_PLAYING, mCurrentItem.getSessionId());
  }


  /**
   * Launch periodic update/polling messages
   */
  private void startUpdates() {
    if (mCurrentItem.isLiveItem()) {
      // Only live items get metadata polling; the progress message is posted for every item.
      handler.sendEmptyMessage(65261); // live info polling
    }
    handler.sendEmptyMessage(291); // progress polling
  }

  /**
   * Stop periodic updates/polling messages
   */
  private void stopUpdates() {
    handler.removeMessages(65261);
    handler.removeMessages(291);
  }

  /**
   * Thread to parse live track info from the XML file
   */
  static class LiveInfoTask extends AsyncTask<Void, Void, Boolean> {
    /**
     * The same item object the player holds, so the setters in doInBackground change the player's
     * current track from the background thread.
     */
    private final GOAudioTrackItem track;
    /**
     * Held weakly so a pending task does not keep the listener alive; a collected listener just
     * gets no callback.
     */
    private WeakReference<GOAudioPlayerListener> listenerRef;

    public LiveInfoTask(GOAudioPlayerListener listener, final GOAudioTrackItem track) {

      this.listenerRef = listener == null
              ? null
              : new WeakReference<>(listener);
      this.track = track;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
      // The task needs at least one argument even though it never reads it; PlayerHandler passes a
      // single null.
      if (params == null || params.length < 1) {
        return false;
      }

      HttpURLConnection urlConnection = null;
      BufferedInputStream stream = null;
      boolean isActive = false;

      String url = track.getExtraURL();
      try {
        // The track's extra URL is passed through GCSyncService.localUrl before being opened.
        URL xmlUrl = new URL(GCSyncService.localUrl(url));

        urlConnection = (HttpURLConnection) xmlUrl.openConnection();
        // Caching is disabled so each poll fetches a fresh document rather than a stored copy.
        urlConnection.setUseCaches(false); // No cache
        stream = new BufferedInputStream(urlConnection.getInputStream());

        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        DocumentBuilder builder = factory.newDocumentBuilder();
        Document doc = builder.parse(stream);

        // Recover main node from the document
        Node root = doc.getElementsByTagName("live").item(0);
        // If no live element exists, item(0) returns null and this call throws, which the catch
        // below turns into a false result.
        NamedNodeMap attrs = root.getAttributes();
        float version = GCXMLUtils.getAttrFloatValue(attrs, "version");
        // Version 0 or anything above 1.0 is rejected by throwing; for example 1.0 passes and 1.1
        // makes the task return false.
        if (version == 0 || version > 1.0f) {
          throw new Exception("Unknown version : " + GCXMLUtils.getAttrFloatValue(attrs, "version"));
        }

        // isActive is set before the children are read, so an exception while reading them still
        // returns true with only the fields read so far updated.
        isActive = GCXMLUtils.getAttrBoolValue(attrs, "active");
        if (isActive) {

          // Parsing nodes
          NodeList childNodes = root.getChildNodes();
          int nbNodes = (childNodes != null ? childNodes.getLength() : 0);
          for (int i = 0; i < nbNodes; ++i) {
            Node currentNode = childNodes.item(i);
            String currentNodeName = currentNode.getNodeName();

            if ("title".equals(currentNodeName)) {
              // Each field is the element's first child's value; an element with no child throws
              // and ends parsing.
              track.setTrackName(currentNode.getFirstChild().getNodeValue());
            } else if ("artist".equals(currentNodeName)) {
              track.setArtistName(currentNode.getFirstChild().getNodeValue());
            } else if ("cover".equals(currentNodeName)) {
              track.setAlbumThumbnailURL(currentNode.getFirstChild().getNodeValue());
            }
          }
        }

      } catch (Exception e) {
        // do nothing, let's ask again

      } finally {
        // Both the connection and the stream are closed whether parsing succeeded or not.
        if (urlConnection != null) {
          urlConnection.disconnect();
        }
        if (stream != null) {
          try {
            stream.close();
          } catch (IOException ignore) {
            // don't do/say anything
          }
        }
      }

      return isActive;

    }

    @Override
    protected void onPostExecute(Boolean trackHasMetadata) {
      // Runs on the main thread after doInBackground: an active feed is reported as playing and
      // anything else as an error, both with the track's session id and an empty bundle.
      super.onPostExecute(trackHasMetadata);

      if (listenerRef != null) {
        GOAudioPlayerListener listener = listenerRef.get();
        if (listener != null) {
          if (trackHasMetadata) {
            listener.onGCAudioPlayerAudioStateChanged(GOAudioConstants.AudioStatus.AUDIO_STATUS_PLAYING, track.getSessionId(), Bundle.EMPTY);
          } else {
            listener.onGCAudioPlayerAudioStateChanged(GOAudioConstants.AudioStatus.AUDIO_STATUS_ERROR, track.getSessionId(), Bundle.EMPTY);
          }
        }
      }

    }
  }
}
