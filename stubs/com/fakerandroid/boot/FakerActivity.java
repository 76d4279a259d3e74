// Stand-in for the game's boot activity, which runs the Unity player: it becomes the player's
// activity and shows a plain view in place of the game.
package com.fakerandroid.boot;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;

public class FakerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnityPlayer.currentActivity = this;
        TextView view = new TextView(this);
        view.setText("Unity game stand-in");
        setContentView(view);
    }
}
