/*
 * Holds the display names of three languages and, index for index, a restart prompt in each; both
 * arrays are filled once when the class loads.
 */
package unnamed;

public final class Images {
    public static final String[] languageNames;
    public static final String[] restartMessages;

    static {
        String[] languageCodes = {"en", "es", "ptbr"};
        languageNames = new String[]{"ENGLISH", "ESPAÑOL", "PORTUGUÊS"};
        int[] flagImages = {-101, -102, -103};
        restartMessages = new String[]{"TURN THE DEVICE TO RESTART.", "VIRE SU CELULAR PARA REINICIAR.", "VIRE O CELULAR PARA REINICIAR."};
    }
}
