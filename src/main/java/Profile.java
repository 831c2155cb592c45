import java.util.Random;

/**
 * The player's state for one run: what to play, lives and totals, and the random source.
 */
public final class Profile {
    /**
     * One source is shared by every Profile.
     */
    private static final Random randomSource = new Random();
    public boolean bonusMode;
    public boolean challengeMode;
    public boolean liteMode;
    public boolean[] collected;
    public int challengeIndex;
    // levelData[world][level][0] == 2 marks a level whose loss ends with reason 2
    public byte[][][] levelData = new byte[1][1][1];
    public int levelIndex;
    public int worldIndex;
    public boolean storyComplete;
    public int storyStage;
    // null plays every layer of the level; otherwise the indices of the layers to play
    int[] layerSelection;
    int lives = 3;
    int score;
    int levelsFinished;
    int losses;
    // [0] game mode, [2] level number or enemy count, [4] collectible to award
    private final int[] settings;

    public Profile(int gameMode, int level, int collectible, boolean challengeMode) {
        // Slots 1 and 3 start at 0.
        settings = new int[] {gameMode, 0, level, 0, collectible};
        this.challengeMode = challengeMode;
        collected = new boolean[Data.collectibles.length];
        // In challenge play the level number picks the challenge.
        for (int i = 0; challengeMode && i < Data.challengeLevels.length; i++) {
            if (Data.challengeLevels[i] == level) {
                challengeIndex = i;
            }
        }
    }

    public int[] getSettings() {
        return settings;
    }

    public int[] getLayerSelection() {
        return layerSelection;
    }

    /**
     * The share of blocks, in percent, still standing when key blocks begin to break.
     */
    public int getClearPercent() {
        return 75;
    }

    public static int random(int bound) {
        return randomSource.nextInt(bound);
    }

    /**
     * The row of Data.enemyRatios: challenge play has its own.
     */
    public int getDifficultyIndex() {
        return challengeMode ? 1 : 0;
    }

    public int getLives() {
        return lives;
    }

    /**
     * Takes one life and answers whether none are left.
     */
    public boolean loseLife() {
        lives--;
        // This answers true at zero or below, so a call after the last life still reports none
        // left.
        return lives <= 0;
    }

    public void addLife() {
        lives++;
    }

    public void recordLoss() {
        losses++;
    }

    /**
     * Counts the level as finished and keeps the collectible that it awarded.
     */
    public void finishLevel() {
        levelsFinished++;
        // A collectible of 0 awards nothing, so this never sets index 0. Any other value must be
        // below Data.collectibles.length.
        if (settings[4] > 0) {
            collected[settings[4]] = true;
        }
    }

    public void addScore(int points) {
        score += points;
    }
}
