package com.ralrolix.connect4;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Interpolator;

import com.ralrolix.connect4.audio.AudioController;
import com.ralrolix.connect4.audio.SoundsConstants;

public class BounceInterpolator implements Interpolator {


    /**
     * Values start at or above 0 for t >= 0, so the start value of -1 stops a sound on the first
     * frame.
     */
    float oldRes=-1f;
    /**
     * count is never reset, so a reused instance keeps getting quieter.
     */
    int count=0;
    /**
     * True while the value falls, that is while the piece rebounds after an impact.
     */
    boolean rebounding=false;
    public BounceInterpolator() {
        oldRes=-1f;
    }

    public BounceInterpolator(Context context, AttributeSet attrs) {
    }

    private static float bounce(float t) {
        return t * t * 8.0f;
    }

    public float getInterpolation(float t) {
        // _b(t) = t * t * 8
        // bs(t) = _b(t) for t < 0.3535
        // bs(t) = _b(t - 0.54719) + 0.7 for t < 0.7408
        // bs(t) = _b(t - 0.8526) + 0.9 for t < 0.9644
        // bs(t) = _b(t - 1.0435) + 0.95 for t <= 1.0
        // b(t) = bs(t * 1.1226)
        t *= 1.1226f;
        // Scaling by 1.1226 makes input 1.0 land near 1.0: 8 * (1.1226 - 1.0435)^2 + 0.95 ≈ 1.0.
        float res=-1;
        if (t < 0.3535f){
            res= bounce(t);
        
        }
        else if (t < 0.7408f){
            res=  bounce(t - 0.54719f) + 0.7f;
        }
            
        else if (t < 0.9644f)
            res=  bounce(t - 0.8526f) + 0.9f;
        else
            res=  bounce(t - 1.0435f) + 0.95f;
        
        // Sounds on the first frame whose value is lower than the last, once per bounce. Each
        // sound is 0.6 times as loud as the one before: 0.5, 0.3, 0.18.
        if(res < oldRes && !rebounding){
            //Play sound
            float vol=0.5f;
            for(int i=0;i< count;i++){
                vol*=0.6f;
            }
            AudioController.setSoundVolume(vol);
            AudioController.playSound(SoundsConstants.SOUND_COLLISION, false);
            count++;
        }
        
        rebounding = res < oldRes;
        oldRes=res;
        return res;
        
    }
}
