/*
 * Decides the keeper's side by a percentage roll. The chance starts at the rating, loses 30 if the
 * point lies in either band and loses a further penalty for power of 80 or more. A hit returns the
 * side under the ball, and a miss returns a neighbouring side.
 */
import java.util.Random;

/**
 * Picks the keeper's dive direction (1 to 3) from the landing point, shot power and keeper rating.
 */
public final class Resolver {
  private static Random random = new Random();

  private static boolean inCentreBand(int x, int y) {
    int absX = Math.abs(x);
    int absY = Math.abs(y);

    if (absX > 870 && absX < 950 || absY > 570 && absY < 650)
      return true;
    return false;
  }

  private static boolean inEdgeBand(int x, int y) {
    int absX = Math.abs(x);
    int absY = Math.abs(y);

    if (absX > 750 && absX < 950 && (absY < 650 && absY > 530 || absY < 120))
      return true;
    return false;
  }

  private static byte sideOf(int x) {
    if (x < -300)
      return 1;
    if (x > 300)
      return 3;
    return 2;
  }

  private static int powerPenalty(int power) {
    if (power < 80)
      return 0;
    // Example: power 100 gives (100 - 80) * 30 / 20 = 30, and power 79 gives 0.
    return (power - 100 + 20) * 30 / 20;
  }

  public static byte rollDirection(int x, int y, int power, byte defenseRating) {
    byte chance = defenseRating;

    if (inCentreBand(x, y)) {
      chance -= 30;
    } else if (inEdgeBand(x, y)) {
      chance -= 30;
    }

    chance = (byte) (chance - powerPenalty(power));
    byte side = sideOf(x);

    // Example: rating 80, a point in a band and power 100 leave 80 - 30 - 30 = 20, so rolls 1 to
    // 20 of 100 return sideOf(x).
    int roll = random.nextInt(100) + 1;
    if (roll <= chance)
      return side;
    // a miss moves the side one step in a random direction, wrapping around
    int step = random.nextInt(2);

    // A step of 0 becomes -1, so side moves up by one, while a step of 1 moves it down; 4 wraps to
    // 1 and 0 wraps to 3.
    if (step == 0)
      step = -1;

    side -= step;
    if (side > 3)
      side = 1;
    if (side < 1) {
      side = 3;
    }
    return side;
  }
}
