/*
 * Three static maps are filled once when the class is first used, all keyed by the same colour tag
 * strings. COLORS_MAPS holds the twenty colours; the two id maps hold those twenty plus
 * "color_picker", so looking up that tag in COLORS_MAPS gives null. MySoundManager iterates the
 * keys of COLORS_MAPS to load one sound per colour.
 */
package com.dorromex.gamesforkids.coloring.princess.utility;

import com.dorromex.gamesforkids.coloring.princess.R;

import java.util.HashMap;
import java.util.Map;

/**
 * The coloring screen's palettes. Each palette view is tagged with its colour name; these maps
 * turn the tag into the colour and into the ids of the brush and bucket palette views. The custom
 * colour picker's view is found under "color_picker".
 */
public class ColoringUtility {

    /**
     * Values are colour resource ids, not colour values; they must be resolved through the
     * resources before drawing. HashMap keeps no insertion order, so iterating the keys does not
     * give palette order.
     */
    public static final Map<String, Integer> COLORS_MAPS = new HashMap<>();
    /**
     * get returns null for any tag not listed here.
     */
    public static final Map<String, Integer> COLORS_BRUSH_ID_MAPS = new HashMap<>();
    /**
     * Same keys as the brush map, but "color_picker" maps to its own view, so each palette has a
     * separate picker.
     */
    public static final Map<String, Integer> COLORS_BUCKET_ID_MAPS = new HashMap<>();

    static {
        // Each key here also names a raw sound, e.g. "light_blue" becomes "color_light_blue" in
        // MySoundManager; getIdentifier returns 0 for a tag with no such file. A new colour needs
        // an entry in all three maps and that sound.
        COLORS_MAPS.put("aquamarine", R.color.aquamarine);
        COLORS_MAPS.put("beige", R.color.beige);
        COLORS_MAPS.put("black", R.color.black);
        COLORS_MAPS.put("blue", R.color.blue);
        COLORS_MAPS.put("bright_green", R.color.bright_green);
        COLORS_MAPS.put("brown", R.color.brown);
        COLORS_MAPS.put("copper", R.color.copper);
        COLORS_MAPS.put("crimson", R.color.crimson);
        COLORS_MAPS.put("gold", R.color.gold);
        COLORS_MAPS.put("green", R.color.green);
        COLORS_MAPS.put("grey", R.color.grey);
        COLORS_MAPS.put("light_blue", R.color.light_blue);
        COLORS_MAPS.put("magenta", R.color.magenta);
        COLORS_MAPS.put("orange", R.color.orange);
        COLORS_MAPS.put("pink", R.color.pink);
        COLORS_MAPS.put("purple", R.color.purple);
        COLORS_MAPS.put("red", R.color.red);
        COLORS_MAPS.put("yellow", R.color.yellow);
        // The tag is matched as an exact string against the colour, the view ids and the raw sound
        // name.
        COLORS_MAPS.put("vailet", R.color.vailet);
        COLORS_MAPS.put("white", R.color.white);

        // Keys must match COLORS_MAPS exactly; a tag spelled differently finds nothing.
        COLORS_BRUSH_ID_MAPS.put("aquamarine", R.id.pencil_aquamarine);
        COLORS_BRUSH_ID_MAPS.put("beige", R.id.pencil_beige);
        COLORS_BRUSH_ID_MAPS.put("black", R.id.pencil_black);
        COLORS_BRUSH_ID_MAPS.put("blue", R.id.pencil_blue);
        COLORS_BRUSH_ID_MAPS.put("bright_green", R.id.pencil_bright_green);
        COLORS_BRUSH_ID_MAPS.put("brown", R.id.pencil_brown);
        COLORS_BRUSH_ID_MAPS.put("copper", R.id.pencil_copper);
        COLORS_BRUSH_ID_MAPS.put("crimson", R.id.pencil_crimson);
        COLORS_BRUSH_ID_MAPS.put("gold", R.id.pencil_gold);
        COLORS_BRUSH_ID_MAPS.put("green", R.id.pencil_green);
        COLORS_BRUSH_ID_MAPS.put("grey", R.id.pencil_grey);
        COLORS_BRUSH_ID_MAPS.put("light_blue", R.id.pencil_light_blue);
        COLORS_BRUSH_ID_MAPS.put("magenta", R.id.pencil_magenta);
        COLORS_BRUSH_ID_MAPS.put("orange", R.id.pencil_orange);
        COLORS_BRUSH_ID_MAPS.put("pink", R.id.pencil_pink);
        COLORS_BRUSH_ID_MAPS.put("purple", R.id.pencil_purple);
        COLORS_BRUSH_ID_MAPS.put("red", R.id.pencil_red);
        COLORS_BRUSH_ID_MAPS.put("yellow", R.id.pencil_yellow);
        COLORS_BRUSH_ID_MAPS.put("vailet", R.id.pencil_vailet);
        COLORS_BRUSH_ID_MAPS.put("white", R.id.pencil_white);
        COLORS_BRUSH_ID_MAPS.put("color_picker", R.id.color_picker);

        // The picker's bucket view has a different id from the brush picker,
        // R.id.color_picker_bucket.
        COLORS_BUCKET_ID_MAPS.put("aquamarine", R.id.bucket_aquamarine);
        COLORS_BUCKET_ID_MAPS.put("beige", R.id.bucket_beige);
        COLORS_BUCKET_ID_MAPS.put("black", R.id.bucket_black);
        COLORS_BUCKET_ID_MAPS.put("blue", R.id.bucket_blue);
        COLORS_BUCKET_ID_MAPS.put("bright_green", R.id.bucket_bright_green);
        COLORS_BUCKET_ID_MAPS.put("brown", R.id.bucket_brown);
        COLORS_BUCKET_ID_MAPS.put("copper", R.id.bucket_copper);
        COLORS_BUCKET_ID_MAPS.put("crimson", R.id.bucket_crimson);
        COLORS_BUCKET_ID_MAPS.put("gold", R.id.bucket_gold);
        COLORS_BUCKET_ID_MAPS.put("green", R.id.bucket_green);
        COLORS_BUCKET_ID_MAPS.put("grey", R.id.bucket_grey);
        COLORS_BUCKET_ID_MAPS.put("light_blue", R.id.bucket_light_blue);
        COLORS_BUCKET_ID_MAPS.put("magenta", R.id.bucket_magenta);
        COLORS_BUCKET_ID_MAPS.put("orange", R.id.bucket_orange);
        COLORS_BUCKET_ID_MAPS.put("pink", R.id.bucket_pink);
        COLORS_BUCKET_ID_MAPS.put("purple", R.id.bucket_purple);
        COLORS_BUCKET_ID_MAPS.put("red", R.id.bucket_red);
        COLORS_BUCKET_ID_MAPS.put("yellow", R.id.bucket_yellow);
        COLORS_BUCKET_ID_MAPS.put("vailet", R.id.bucket_vailet);
        COLORS_BUCKET_ID_MAPS.put("white", R.id.bucket_white);
        COLORS_BUCKET_ID_MAPS.put("color_picker", R.id.color_picker_bucket);
    }
}
