/*
 * Builds the key grid in show() from the settings passed to its setters, so those setters must be
 * called first. Each press adds the pressed cell's value from mGrid to mInputInGrid, up to
 * CODE_LENGTH values. Every change of the input goes through notifyInputChanged, which enables
 * Validate and tells the listener whether the code is complete. In audio mode the keys are
 * numbered buttons and a MediaPlayer reads them out; the player is released when the view is
 * detached.
 */
package com.ixrito.composer.coreapi.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixrito.composer.coreapi.helpers.AuthentKeyboardHelper;
import com.ixrito.composer.coreapi.logger.CdnLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Virtual keyboard of the secret code: the server sends a picture of nbRows x nbColumns keys (or,
 * in accessibility mode, an audio file that reads them out) and the grid of the values behind each
 * key. A key press keeps the key's grid value; the code is complete after CODE_LENGTH presses.
 */
public class AuthenticationKeyboardView extends LinearLayout {

    private static final String TAG = AuthenticationKeyboardView.class.getSimpleName();
    public static final int CODE_LENGTH = 6;
    private static final String MEDIA_TYPE_AUDIO = "mp3";

    public interface AuthentKeyboardListener {
        void onPasswordFullySet();

        void onPasswordIncomplete(List<Integer> keyCode);

        void onValidate(List<Integer> keyCode);
    }

    private final GridLayout mKeys;
    private final ImageView mClearButton;
    private final Button mValidateButton;
    /**
     * Holds grid values, not key positions, in press order, with at most CODE_LENGTH entries.
     */
    private final List<Integer> mInputInGrid = new ArrayList<>();
    private AuthentKeyboardListener mListener;
    private int mNbRows;
    private int mNbColumns;
    /**
     * Value behind each cell in row-major order: index i is row i / columns, column i % columns.
     */
    private List<Integer> mGrid = new ArrayList<>();
    private byte[] mBitmapDatas;
    private String mAudioUrl;
    private String mMediaType;
    /**
     * Kept so that show() can apply it again after rebuilding the keys.
     */
    private boolean mForceHideValidateButton;
    private MediaPlayer mMediaPlayer;

    public AuthenticationKeyboardView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        mKeys = new GridLayout(context);
        addView(mKeys);
        LinearLayout actions = new LinearLayout(context);
        mClearButton = new ImageButton(context);
        mClearButton.setContentDescription("Effacer");
        mClearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clearInputGrid();
            }
        });
        actions.addView(mClearButton);
        mValidateButton = new Button(context);
        mValidateButton.setText("Valider");
        mValidateButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // The listener gets a copy, so later presses or a clear do not change the list
                    // it was given.
                    mListener.onValidate(new ArrayList<>(mInputInGrid));
                }
            }
        });
        actions.addView(mValidateButton);
        addView(actions);
    }

    public void setAuthenticationKeyboardListener(AuthentKeyboardListener listener) {
        mListener = listener;
    }

    public void setNbRows(int nbRows) {
        mNbRows = nbRows;
    }

    public void setNbColumns(int nbColumns) {
        mNbColumns = nbColumns;
    }

    public void setGrid(List<Integer> grid) {
        // A null grid becomes empty, and show() then lays out no keys.
        mGrid = grid != null ? grid : new ArrayList<Integer>();
    }

    public void setBitmapDatas(byte[] bitmapDatas) {
        mBitmapDatas = bitmapDatas;
    }

    public void setAudioUrl(String audioUrl) {
        mAudioUrl = audioUrl;
    }

    public void setMediaType(String mediaType) {
        mMediaType = mediaType;
    }

    public void setForceHideValidateButton(boolean forceHide) {
        mForceHideValidateButton = forceHide;
        mValidateButton.setVisibility(forceHide ? GONE : VISIBLE);
    }

    public void setClearButtonImageResource(int resId) {
        mClearButton.setImageResource(resId);
    }

    public ImageView getClearButtonImageResource() {
        return mClearButton;
    }

    /**
     * The audio keyboard is asked for when the device's touch exploration (screen reader) is on.
     */
    public boolean isAccessibilityMode() {
        AccessibilityManager manager = (AccessibilityManager) getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
        return manager != null && manager.isEnabled() && manager.isTouchExplorationEnabled();
    }

    public List<Integer> getInputInGrid() {
        return mInputInGrid;
    }

    public boolean isInputGridValid() {
        return mInputInGrid.size() == CODE_LENGTH;
    }

    public void clearInputGrid() {
        mInputInGrid.clear();
        notifyInputChanged();
    }

    /**
     * Lays out one key per grid cell: a slice of the keyboard picture, or the key's number when
     * the keyboard is read out by the audio file, which then plays.
     */
    public void show() {
        mKeys.removeAllViews();
        // Both counts are kept at 1 or more even when the sizes were never set.
        mKeys.setRowCount(Math.max(mNbRows, 1));
        mKeys.setColumnCount(Math.max(mNbColumns, 1));
        boolean audio = MEDIA_TYPE_AUDIO.equals(mMediaType);
        // The picture is decoded only outside audio mode. When no bitmap comes back, numbered keys
        // are used instead.
        Bitmap picture = audio ? null : AuthentKeyboardHelper.bytesToBitmap(mBitmapDatas);
        // Keys are limited by both the grid size and the values available: 4 rows by 5 columns
        // with 18 values gives 18 keys. With 0 rows or 0 columns there are no keys, so the
        // divisions below never run.
        int cells = Math.min(mNbRows * mNbColumns, mGrid.size());
        for (int i = 0; i < cells; i++) {
            final int value = mGrid.get(i);
            View key;
            if (picture != null) {
                // Integer division gives each slice's size. For a 300-pixel-wide picture and 4
                // columns, slices are 75 wide, and cell 6 is column 2, row 1, cut at x = 150, y =
                // height.
                int width = picture.getWidth() / mNbColumns;
                int height = picture.getHeight() / mNbRows;
                ImageButton imageKey = new ImageButton(getContext());
                imageKey.setImageBitmap(Bitmap.createBitmap(picture, (i % mNbColumns) * width, (i / mNbColumns) * height, width, height));
                key = imageKey;
            } else {
                Button textKey = new Button(getContext());
                // The label is the key's 1-based position, not its value, so the values behind the
                // keys stay hidden.
                textKey.setText(String.valueOf(i + 1));
                key = textKey;
            }
            key.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Presses after CODE_LENGTH values are ignored.
                    if (mInputInGrid.size() < CODE_LENGTH) {
                        mInputInGrid.add(value);
                        notifyInputChanged();
                    }
                }
            });
            mKeys.addView(key);
        }
        setForceHideValidateButton(mForceHideValidateButton);
        if (audio && mAudioUrl != null) {
            playAudio();
        }
        // Earlier input survives a rebuild, so the listener and the Validate button are updated to
        // the current count.
        notifyInputChanged();
    }

    private void playAudio() {
        if (mMediaPlayer != null) {
            // Any player already playing is released before a new one is made.
            mMediaPlayer.release();
        }
        mMediaPlayer = new MediaPlayer();
        // Uses the accessibility usage so the audio plays as spoken help.
        mMediaPlayer.setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_ASSISTANCE_ACCESSIBILITY).build());
        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
            }
        });
        try {
            mMediaPlayer.setDataSource(mAudioUrl);
            // Preparation is asynchronous; playback starts in onPrepared.
            mMediaPlayer.prepareAsync();
        } catch (IOException | IllegalStateException e) {
            // When the audio cannot be loaded, the failure is logged and the keys still work.
            CdnLog.e(TAG, "Keyboard audio unavailable", e);
        }
    }

    private void notifyInputChanged() {
        // Validate is enabled only at exactly CODE_LENGTH values, which is 6.
        mValidateButton.setEnabled(isInputGridValid());
        if (mListener == null) {
            return;
        }
        if (isInputGridValid()) {
            mListener.onPasswordFullySet();
        } else {
            // Here the listener receives the live list itself, not a copy.
            mListener.onPasswordIncomplete(mInputInGrid);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Released and cleared so that the next playAudio call does not release the same player
        // twice.
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }
}
