// Stand-in for IndicatorSeekBar's SeekParams (the library is not served by any registry): the state of a seek event.
package com.warkiz.widget;

/**
 * This stub fills only seekBar, progress and fromUser; the library's SeekParams also carries
 * progressFloat, thumbPosition and tickText.
 */
public class SeekParams {
    public IndicatorSeekBar seekBar;
    public int progress;
    public boolean fromUser;

    SeekParams(IndicatorSeekBar seekBar) {
        this.seekBar = seekBar;
    }
}
