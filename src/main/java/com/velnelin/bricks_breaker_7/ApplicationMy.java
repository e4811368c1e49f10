/*
 * Runs once when the process starts, before any activity. It calls b.a(this), then
 * BrickBoard.setup(this), then b.b(this). It then copies saved settings, the highest unlocked
 * level and each level's record from the default shared preferences into the static fields the
 * activities read.
 */
package com.velnelin.bricks_breaker_7;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import f.b.b.c.e.n.b;
import game.board.BrickBoard;

public class ApplicationMy extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        b.a(this);

        BrickBoard.setup(this);

        b.b(this);

        // load preferences.
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences( getApplicationContext() );
        GameOptions.soundFxOn = prefs.getBoolean( "sound_fx", true );
        GameOptions.musicOn = prefs.getBoolean( "music", true );
        GameOptions.playerName = prefs.getString( "player_name", "Player 1" );
        GameNew.maxLevel = prefs.getInt( "level_max", 0 );

        // Each level has one name slot and one score slot. A level never saved reads as an empty
        // name and a score of 0, which later code treats as "no record".
        for ( int i = 0; i < Game.levelCount; ++i ) {
            GameHiScore.playerNames[i] = prefs.getString( "player_" + i, "" );
            GameHiScore.hiScores[i] = prefs.getInt( "hi_score_" + i, 0 );
        }

    }

}
