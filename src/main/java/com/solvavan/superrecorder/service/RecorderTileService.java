/*
 * Quick Settings tile that mirrors and controls the recorder state held by RecorderController.
 * While the panel is visible, the tile shows either a stop or a start look. A tap stops recording
 * when it is running and otherwise calls toggleRecording; then it opens MainActivity with a
 * recorder action and collapses the panel.
 */
package com.solvavan.superrecorder.service;

import android.content.Intent;
import android.graphics.drawable.Icon;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;

import com.jkeasyvoice.recorder.R;
import com.solvavan.superrecorder.App;
import com.solvavan.superrecorder.MainActivity;

import app.data.RecorderController;

public class RecorderTileService extends TileService {

    @Override
    public void onStartListening() {
        super.onStartListening();
        Tile tile=getQsTile();
        if(tile != null) {
            // App.init runs before the controller is queried, since a tile can be bound in a
            // process where nothing else has started.
            App.init(getApplicationContext());
            if(RecorderController.getInstance().isRecording()) {
                tile.setState(Tile.STATE_ACTIVE);
                tile.setIcon(Icon.createWithResource(this, R.drawable.shape_stop));
                tile.setLabel(getString(R.string.shortcut_stop_recorder));
            } else {
                tile.setState(Tile.STATE_INACTIVE);
                tile.setIcon(Icon.createWithResource(this, R.drawable.shape_tile_start));
                tile.setLabel(getString(R.string.shortcut_start_recorder));
            }
            // Changes to state, icon and label take effect only after updateTile.
            tile.updateTile();
        }
    }

    @Override
    public void onClick() {
        super.onClick();
        RecorderController controller = RecorderController.getInstance();
        if (controller.isRecording()) {
            controller.stopRecording(this);
        } else {
            controller.toggleRecording(this, null);
        }
        Intent intent = new Intent(this, MainActivity.class);
        // The new-task flag is required because the activity is launched from a service context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction("android.intent.action.RECORDER");
        // Launches the activity and closes the Quick Settings panel in one call.
        startActivityAndCollapse(intent);
    }

    @Override
    public void onTileAdded() {
        super.onTileAdded();
    }
}
