/*
 * Stand-in for the YouTube Android Player API (com.google.android.youtube.player), which no
 * registry serves. Only what activities/VideoPlayerActivity uses.
 */
package com.google.android.youtube.player;

import android.app.Activity;

public class YouTubeBaseActivity extends Activity {
}
