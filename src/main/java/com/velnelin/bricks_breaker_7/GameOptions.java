/*
 * Options screen for the sound-effects and music toggles and the player name. The static fields it
 * owns are loaded by ApplicationMy and read elsewhere: musicOn by Game, playerName by GameNew for
 * new records. Each change is written straight to the default preferences: toggles on click, the
 * name on every edit.
 */
package com.velnelin.bricks_breaker_7;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;

import f.b.b.c.e.n.b;
import game.board.core.BrickButtons;

public class GameOptions extends Activity {
    public static boolean soundFxOn;
    public static boolean musicOn;
    public static String playerName;

    /**
     * Repaints both toggles from the current flags. It runs on create and after every click.
     */
    public void refreshToggleButtons() {
        ImageButton imageButton;

        imageButton = findViewById( R.id.sound_fx );
        BrickButtons.paintToggleButton(
                getResources(),
                imageButton,
                getString( R.string.sound_fx ).toUpperCase(),
                Color.WHITE,
                soundFxOn, 30, 1 );

        imageButton = findViewById( R.id.music );
        BrickButtons.paintToggleButton(
                getResources(),
                imageButton,
                getString( R.string.music ).toUpperCase(),
                Color.WHITE,
                musicOn, 30, 2 );
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // make full-screen.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN );

        setContentView( R.layout.game_options );

        refreshToggleButtons();

        EditText editText = findViewById( R.id.player_name );
        // The watcher is added before setText, so the setText call below fires afterTextChanged
        // and saves the same name once as the screen opens.
        editText.addTextChangedListener( new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                // Saved on every keystroke. An empty field stores an empty name, which GameNew
                // would attach to a new record.
                playerName = s.toString();

                SharedPreferences.Editor editor = PreferenceManager
                        .getDefaultSharedPreferences( GameOptions.this ).edit();
                editor.putString( "player_name", playerName ).apply();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
                // skip it.
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                // skip it.
            }

        } );
        editText.setText( playerName );

        b.a( this );

    }

    public void onClick(View v) {
        switch ( v.getId() ) {
        case R.id.sound_fx:
            // Any other id leaves both flags unchanged, but the calls, repaint and save below
            // still run.
            soundFxOn = !soundFxOn;
            break;
        case R.id.music:
            musicOn = !musicOn;
            break;
        }

        // Calls b.a() then b.b(), the same pair used by onPause and onResume, after the flags
        // change.
        b.a();
        b.b();

        refreshToggleButtons();

        // Both flags are saved together on every click.
        PreferenceManager.getDefaultSharedPreferences( this ).edit()
            .putBoolean( "sound_fx", soundFxOn )
            .putBoolean( "music", musicOn )
            .apply();
    }

    @Override
    public void onPause() {
        super.onPause();
        b.a();
    }

    @Override
    public void onResume() {
        super.onResume();
        b.b();
    }

}
