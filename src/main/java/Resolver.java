import java.util.Random;

/**
 * Picks a shot direction (1 to 3) from a position, a value and a base chance.
 */
public final class Resolver {
  private static Random random = new Random();

  private static boolean inCentreBand(int mapX, int mapY) {
    int absX = Math.abs(mapX);
    int absY = Math.abs(mapY);

    if (absX > 870 && absX < 950 || absY > 570 && absY < 650)
      return true;
    return false;
  }

  private static boolean inEdgeBand(int mapX, int mapY) {
    int absX = Math.abs(mapX);
    int absY = Math.abs(mapY);

    if (absX > 750 && absX < 950 && (absY < 650 && absY > 530 || absY < 120))
      return true;
    return false;
  }

  private static byte sideOf(int mapX) {
    if (mapX < -300)
      return 1;
    if (mapX > 300)
      return 3;
    return 2;
  }

  private static int penaltyFor(int goalValue) {
    if (goalValue < 80)
      return 0;
    int shootValue = 100;
    int temp = 20;
    return (goalValue - shootValue + temp) * 30 / 20;
  }

  public static byte rollDirection(int mapX, int mapY, int goalValue, byte shootValue) {
    byte chance = shootValue;

    if (inCentreBand(mapX, mapY)) {
      chance -= 30;
    } else if (inEdgeBand(mapX, mapY)) {
      chance -= 30;
    }

    chance = (byte) (chance - penaltyFor(goalValue));
    byte side = sideOf(mapX);

    int value = random.nextInt(100) + 1;
    if (value <= chance)
      return side;
    // a miss moves the side one step in a random direction, wrapping around
    int dither = random.nextInt(2);

    if (dither == 0)
      dither = -1;

    side -= dither;
    if (side > 3)
      side = 1;
    if (side < 1) {
      side = 3;
    }
    return side;
  }
}
