/**
 * The game's tables.
 */
public final class Data {
    // [0] is unused; [1..9] are the Text ids of the collectibles' names
    public static final int[] collectibles = {0, 4 << 16 | 10, 4 << 16 | 11, 4 << 16 | 12, 4 << 16 | 13,
            4 << 16 | 14, 4 << 16 | 15, 4 << 16 | 16, 4 << 16 | 17, 4 << 16 | 18};
    // Block art, a row for each grid type (large, tall, normal) and a column for each state 0 to 6
    public static final int[][] blockImages = {
            {24 << 16 | 0, 24 << 16 | 1, 24 << 16 | 2, 24 << 16 | 3, 24 << 16 | 4, 24 << 16 | 5, 24 << 16 | 6},
            {24 << 16 | 7, 24 << 16 | 8, 24 << 16 | 9, 24 << 16 | 10, 24 << 16 | 11, 24 << 16 | 12, 24 << 16 | 13},
            {24 << 16 | 14, 24 << 16 | 15, 24 << 16 | 16, 24 << 16 | 17, 24 << 16 | 18, 24 << 16 | 19, 24 << 16 | 20}};
    // Block effects, a row for each grid type; [row][3] is the break and [0][0] the layer fade
    public static final int[][] effectImages = {
            {24 << 16 | 21, 24 << 16 | 22, 24 << 16 | 23, 24 << 16 | 24},
            {24 << 16 | 25, 24 << 16 | 26, 24 << 16 | 27, 24 << 16 | 28},
            {24 << 16 | 29, 24 << 16 | 30, 24 << 16 | 31, 24 << 16 | 32}};
    // {strong, weak} shares of the formation, by Profile.getDifficultyIndex()
    public static final int[][] enemyRatios = {{1, 2}, {1, 1}};
    // The level numbers of challenge play
    public static final int[] challengeLevels = {0, 1};
    // Power-ups that enemies of kind 0 and 2 drop over time, and their weights
    public static final int[] dropTypes = {1, 3, 8, 11, 20, 9, 19, 15, 17};
    /**
     * Matched by index with dropTypes: type 20 weighs 2 of the 18. Arena sizes dropChances to this
     * length.
     */
    public static final int[] dropWeights = {3, 3, 1, 2, 2, 2, 2, 2, 1};
    // Power-ups that destroyed enemies drop, and their weights. None of them reports as in play
    // unless it is falling, and there are more of them than falling slots, so the total weight
    // never comes to 0.
    public static final int[] rewardTypes = {0, 3, 4, 5, 8, 9, 11, 19, 14};
    /**
     * Matched by index with rewardTypes, 15 in all. Arena sizes rewardChances to this length.
     */
    public static final int[] rewardWeights = {3, 2, 1, 1, 1, 2, 2, 2, 1};

    private Data() {
    }
}
