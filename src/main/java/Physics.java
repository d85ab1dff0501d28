/*
 * Builds a random shot for a skill by filling one Marker with angle, pitch and power. Each of the
 * three rolls 1 to 120 against the skill, so skill 65 takes the skilled branch with chance 65 in
 * 120.
 */
import java.util.Random;

public final class Physics {
   private static Random random = new Random();

   public static Marker generateShot(Marker shot, byte skill) {
      shot.angle = randomAngle(skill);
      shot.pitch = randomPitch(skill);
      shot.power = randomPower(skill);
      return shot;
   }

   private static byte randomPower(byte skill) {
      int power;
      int roll = random.nextInt(120) + 1;
      if (skill >= roll) {
         // That branch requires skill of at least roll, which is at least 1, so nextInt gets a
         // positive bound. Example: skill 65 gives 66 to 87.
         power = 66 + random.nextInt(skill) / 3;
         return (byte)power;
      } else {
         roll = random.nextInt(100) + 1;
         if (roll <= 10) {
            power = 10;
            return (byte)power;
         } else {
            // Unskilled power is 10 in 10 of 100 rolls, and 33 to 65 otherwise.
            power = random.nextInt(33) + 33;
            return (byte)power;
         }
      }
   }

   private static int randomAngle(byte skill) {
      int angle = 0;
      int roll = random.nextInt(120) + 1;
      if (skill >= roll) {
         roll = random.nextInt(100) + 1;
         if (roll <= 10) {
            // 19 or 20, versus 10 to 18 below; unskilled angles are 0 to 9.
            angle = random.nextInt(2) + 18 + 1;
         } else {
            angle = 18 - random.nextInt(9);
         }
      } else {
         angle = random.nextInt(10);
      }

      roll = random.nextInt(2);
      if (roll == 1) {
         // Half the angles are mirrored, so 10 becomes 350 and 0 becomes 360.
         angle = 360 - angle;
      }

      return angle;
   }

   private static byte randomPitch(byte skill) {
      int pitch = 0;
      if (skill >= random.nextInt(120) + 1) {
         int roll = random.nextInt(3);
         if (roll != 0) {
            pitch = random.nextInt(10);
         } else {
            roll = random.nextInt(100);
            // Here 11 of the 100 values of 0 to 99 pass, giving pitch 0 to 3; the rest give 0 to
            // 7.
            if (roll <= 10) {
               pitch = random.nextInt(4);
            } else {
               pitch = random.nextInt(8);
            }
         }
      } else {
         pitch = random.nextInt(30);
      }

      return (byte)pitch;
   }
}
