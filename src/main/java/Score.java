/**
 * Holds one score value and turns scores into fixed-width digit strings. formatScore writes
 * GameUi.scoreDigits digits, dividing by falling powers of ten: with 4 digits, 123 gives "0123",
 * and 12345 gives "12345" because the first digit absorbs whatever does not fit.
 */
public final class Score {
    private int value;

    public final int getValue() {
        return this.value;
    }

    public final void setValue(int value) {
        this.value = value;
    }

    public static String formatScore(int score) {
        String scoreString = "";
        int reducer = 0;
        int currentMultiplier = 1;
        
        for (int i = 0; i < GameUi.scoreDigits; i++) {
            int rest = score - reducer;
            for (int j = GameUi.scoreDigits - 2 - i; j >= 0; j--) {
                currentMultiplier *= 10;
            }
            int digit = rest / currentMultiplier;
            scoreString += digit;

            reducer += digit * currentMultiplier;
            currentMultiplier = 1;
        }
        
        return scoreString;
    }
}
