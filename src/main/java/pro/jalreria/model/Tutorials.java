/*
 * Holds the fixed table of tutorials, each an ordered list of icon and text pairs, and returns one
 * by its position in that table. InfoDialog fetches a tutorial this way and shows its entries top
 * to bottom in the order written here.
 */
package pro.jalreria.model;

import pro.jalreria.R;

public class Tutorials {
    /**
     * Position in this array is the tutorial id, from 0 to 3, with 7, 7, 8 and 7 entries. Each
     * Info pairs a drawable resource with a string resource, which InfoDialog puts into a row's
     * ImageView and TextView. Reordering or inserting tutorials changes which list every id
     * selects, including the defaults of 0 and 1 that Rife assigns by type.
     */
    private static Tutorial[] all = {
            new Tutorial(
                    new Tutorial.Info(R.drawable.info_glass, R.string.info_drink_one),
                    new Tutorial.Info(R.drawable.info_hf_head, R.string.info_hf_head),
                    new Tutorial.Info(R.drawable.info_volume, R.string.info_volume),
                    new Tutorial.Info(R.drawable.info_hf_skull, R.string.info_hf_skull),
                    new Tutorial.Info(R.drawable.info_volume_max, R.string.info_volume_max),
                    new Tutorial.Info(R.drawable.info_30min, R.string.info_play30),
                    new Tutorial.Info(R.drawable.info_repeat, R.string.info_repeat_any)
            ),
            new Tutorial(
                    new Tutorial.Info(R.drawable.info_glass, R.string.info_drink_one),
                    new Tutorial.Info(R.drawable.info_hf_neck, R.string.info_hf_neck),
                    new Tutorial.Info(R.drawable.info_volume_max, R.string.info_volume_max),
                    new Tutorial.Info(R.drawable.info_40min, R.string.info_play40),
                    new Tutorial.Info(R.drawable.info_2x, R.string.info_repeat_x2),
                    new Tutorial.Info(R.drawable.info_hf_head, R.string.info_alt_head),
                    new Tutorial.Info(R.drawable.info_glasses, R.string.info_drink_several)
            ),
            new Tutorial(
                    new Tutorial.Info(R.drawable.info_glass, R.string.info_drink_one),
                    new Tutorial.Info(R.drawable.info_hf_hand, R.string.info_hf_any),
                    new Tutorial.Info(R.drawable.info_volume_max, R.string.info_volume_max),
                    new Tutorial.Info(R.drawable.info_40min, R.string.info_play40),
                    new Tutorial.Info(R.drawable.info_2x, R.string.info_repeat_x2),
                    new Tutorial.Info(R.drawable.info_hf_head, R.string.info_alt_head),
                    new Tutorial.Info(R.drawable.info_hf_neck, R.string.info_alt_neck),
                    new Tutorial.Info(R.drawable.info_glasses, R.string.info_drink_several)
            ),
            new Tutorial(
                    new Tutorial.Info(R.drawable.info_hf_plexus, R.string.info_hf_belly),
                    new Tutorial.Info(R.drawable.info_volume_max, R.string.info_volume_max),
                    new Tutorial.Info(R.drawable.info_60min, R.string.info_play60),
                    new Tutorial.Info(R.drawable.info_3x, R.string.info_repeat_x3),
                    new Tutorial.Info(R.drawable.info_hf_head, R.string.info_alt_head),
                    new Tutorial.Info(R.drawable.info_hf_neck, R.string.info_alt_neck),
                    new Tutorial.Info(R.drawable.info_glasses, R.string.info_drink_several)
            )
    };

    /**
     * There is no bounds check: an id below 0 or above 3, such as get(4), throws
     * ArrayIndexOutOfBoundsException. The returned object is the shared entry, not a copy.
     */
    public static Tutorial get(int id) {
        return all[id];
    }
}
