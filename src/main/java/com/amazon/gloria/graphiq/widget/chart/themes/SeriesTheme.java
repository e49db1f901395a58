package com.amazon.gloria.graphiq.widget.chart.themes;

import java.util.HashMap;

/**
 * Series theming
 */
public class SeriesTheme {

    // Internals: Start //

    private static final String A_BLUE_500 = "#0070BA";
    private static final String A_GREEN_600 = "#719C28";
    private static final String A_PURPLE_700 = "#72049F";
    private static final String A_FIRE_ORANGE_700 = "#E27702";
    private static final String A_FIRE_ORANGE_500 = "#FFA724";
    private static final String A_ALEXA_BLUE_500 = "#19CAFF";
    private static final String A_GREEN_300 = "#94CD33";
    private static final String A_FIRE_ORANGE_300 = "#FFBC24";
    private static final String A_PURPLE_500 = "#A823DD";
    private static final String A_ORANGE_500 = "#FF8F00";

    private static HashMap<String, String[]> sThemes = new HashMap<String, String[]>() {
        {

            // define default values for series colors

            put("alexa-light-categorical", new String[]{A_BLUE_500, A_GREEN_600, A_PURPLE_700, A_FIRE_ORANGE_700, A_FIRE_ORANGE_500});

            put("alexa-dark-ordinal", new String[]{A_BLUE_500, "#04A7D2", "#0883A6", "#0D6079", "#113C4D"});

            // getDefaultColor falls back to this entry, so it must stay present and non-empty.
            put(SeriesTheme.ONE_DESIGN, new String[]{A_ALEXA_BLUE_500, A_GREEN_300, A_ORANGE_500, A_FIRE_ORANGE_300, A_PURPLE_500});

        }
    };

    // Internals: End
    // Public: Start //

    /**
     * get a default series color from the stored theme values
     * @param chartTheme theme key
     * @param seriesIndex index of the series
     * @return default colour for the series
     */
    public static String getDefaultColor(String chartTheme, int seriesIndex) {
        String[] colours = sThemes.get(chartTheme);
        // A missing or empty theme key falls back to the ONE_DESIGN palette.
        if (colours == null || colours.length == 0){
            colours = sThemes.get(ONE_DESIGN);
        }
        // The remainder wraps the palette: with five colours, series 7 gets index 2. seriesIndex
        // must not be negative, because Java's remainder keeps the sign and -1 would index -1.
        int themeIndex = seriesIndex % colours.length;
        return colours[themeIndex];
    }

    public static final String ONE_DESIGN = "one_design";

    // Public: End
}
