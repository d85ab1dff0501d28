/*
 * Runs an endless keeper-only practice loop in which the opponent keeps shooting and the player
 * only picks a dive side. begin sets round 7. advance sets up the round, counts the intro down in
 * round 8, then launches a shot generated from shotSkill and leaves round 9 waiting for handleKey.
 * handleKey aims the keeper, starts the net swipe and moves to round 10. Round 10 counts down to
 * the landing and scores the shot, then returns to 7 once the camera stops. enterIdle switches to
 * round 25, a camera loop with no shots; update and handleTouch do nothing.
 */
import java.util.Random;

public final class ChallengeMatch extends BaseGame {
   private CameraTrack awayPlayer;
   private CameraTrack homePlayer;
   private BallTrajectory ball;
   private SwipeActor net;
   /**
    * Half the landing time of the latest launch, set in round 8 and read only from outside this
    * class.
    */
   public int decisionTime;
   private KeyframeInterpolator camera;
   private int keyframe;
   private static Random random = new Random();
   private int timer;
   /**
    * Dive side from handleKey, checked by aimDive as 1 to 3 and passed to PlayerStats.isGoal;
    * round 7 resets it to 2.
    */
   private byte direction;
   private Marker shot;
   /**
    * Skill given to Physics.generateShot. begin sets 65, and each handleKey adds 3 while it is
    * below 80, so it runs 65, 68, 71, 74, 77, 80 and then stays at 80.
    */
   private byte shotSkill;
   /**
    * Counts the ticks spent in round 10 since the last launch.
    */
   private int idleTicks;

   public ChallengeMatch(PlayerStats home, PlayerStats away, CameraTrack homePlayer, CameraTrack awayPlayer, BallTrajectory ball, SwipeActor net, KeyframeInterpolator camera) {
      super("", home, away, false);
      this.homePlayer = homePlayer;
      this.awayPlayer = awayPlayer;
      this.ball = ball;
      this.net = net;
      this.camera = camera;
      this.shot = new Marker();
   }

   public final void begin() {
      this.shotSkill = 65;
      this.running = true;
      super.round = 7;
   }

   public final void update(long elapsed) {
   }

   public final void handleTouch(int angle, byte pitch, byte power) {
   }

   // Points the keeper at the landing spot, or at a fixed spot of the chosen side when the ball lands elsewhere.
   private void aimDive(int side, CameraTrack keeper) {
      boolean fallback = false;
      int x = this.ball.getLandingX();
      int y = this.ball.getLandingY();
      int z = this.ball.getLandingZ();
      switch(side) {
      case 1:
         if (x < -300 && x > -950 && y < 650) {
            keeper.queueDive(x, y, this.ball.landingTime);
         } else {
            keeper.queueDive(-700, 50, 1);
            fallback = true;
         }
         break;
      case 2:
         if (x >= -300 && x <= 300 && y < 650) {
            keeper.queueDive(x, y, this.ball.landingTime);
         } else {
            keeper.queueDive(0, 0, 1);
            fallback = true;
         }
         break;
      case 3:
         if (x > 300 && x < 950 && y < 650) {
            keeper.queueDive(x, y, this.ball.landingTime);
         } else {
            keeper.queueDive(700, 50, 1);
            fallback = true;
         }
      }

      // Example: side 3 with x 800, y 100 takes the in-range dive and leaves fallback false, so
      // this test fails and the backward path is switched on.
      if (fallback && z != 1000 && x > -950 && x < 950 && y < 650) {
         fallback = false;
      } else {
         fallback = true;
      }

      if (fallback) {
         this.ball.useBackwardPath = true;
      } else {
         this.ball.useBackwardPath = false;
      }

   }

   public final void advance(long elapsed) {
      long now = System.currentTimeMillis();
      if (this.running) {
         switch(super.round) {
         // Moves on to round 8 in the same tick and starts the 1620 intro timer.
         case 7:
            this.homePlayer.standAsKeeper();
            this.homePlayer.chooseAction(3);
            this.awayPlayer.standAsShooter();
            this.net.stopSwipe();
            this.camera.setKeyframe(0, 500, 100, 0, 0, 0);
            this.camera.setDuration(700);
            this.direction = 2;
            this.ball.reset();
            super.round = 8;
            this.timer = 1620;
            this.awayPlayer.startIntro();
            break;
         case 8:
            // Counts the intro down by elapsed each tick; round 7 set 1620, so the shot leaves
            // once that much has elapsed.
            this.timer = (int)(this.timer - elapsed);
            if (this.timer <= 0) {
               this.shot = Physics.generateShot(this.shot, this.shotSkill);
               SaveStore.sound.stop();
               if (SaveStore.soundOn) {
                  SaveStore.sound.play(1);
               }

               this.ball.launch(this.shot.angle, this.shot.pitch, this.shot.power);
               // Example: a landing time of 900 gives a decisionTime of 450.
               this.decisionTime = this.ball.landingTime / 2;
               super.round = 9;
               this.timer = this.ball.landingTime;
               // Keyframe 15 to 17, played through round 10.
               this.keyframe = random.nextInt(3) + 15;
               this.camera.reset();
               this.idleTicks = 0;
            }
            break;
         case 10:
            this.timer = (int)(this.timer - elapsed);
            ++this.idleTicks;
            if (this.timer < 0) {
               SaveStore.sound.stop();
               // Only a miss records a flag, always true here, and sets 4000 so it doesn't repeat
               // on the next ticks. A hit leaves the timer negative, so this check runs again
               // each tick.
               if (!PlayerStats.isGoal(this.ball.getLandingX(), this.ball.getLandingY(), this.ball.getLandingZ(), this.direction)) {
                  super.sides[0].addGoal(!PlayerStats.isGoal(this.ball.getLandingX(), this.ball.getLandingY(), this.ball.getLandingZ(), this.direction));
                  if (SaveStore.soundOn) {
                     SaveStore.sound.play(0);
                  }

                  this.timer = 4000;
               }
            }

            // Round 10 lasts as long as the camera keyframe, not the timer, and then goes back to
            // round 7 for the next shot.
            this.camera.applyKeyframe(this.keyframe, now);
            if (!this.camera.started) {
               super.round = 7;
            }
            break;
         case 25:
            this.camera.applyKeyframe(this.keyframe, now);
            if (!this.camera.started) {
               // Keyframe starts at 9 to 11 and rises by 3 per finished keyframe. Past 24 it
               // restarts, e.g. 10, 13, 16, 19, 22, then 25 wraps.
               this.keyframe += 3;
               if (this.keyframe > 24) {
                  this.keyframe = random.nextInt(3) + 9;
               }
            }
         }
      }

   }

   /**
    * handleKey does not check the round, so it acts whenever it is called. aimDive must run before
    * startSwipe, because aimDive sets the useBackwardPath that startSwipe reads.
    */
   public final void handleKey(byte direction) {
      this.direction = direction;
      super.sides[0].addDive(this.direction);
      super.sides[0].addSample(this.shot);
      this.aimDive(this.direction, this.homePlayer);
      this.net.startSwipe(this.ball.landingTime, this.ball.getLandingX(), this.ball.getLandingY(), this.ball.useBackwardPath);
      this.awayPlayer.queueReaction(PlayerStats.isGoal(this.ball.getLandingX(), this.ball.getLandingY(), this.ball.getLandingZ(), this.direction), random.nextInt(2), this.ball.landingTime - 100);
      super.round = 10;
      if (this.shotSkill < 80) {
         this.shotSkill += 3;
      }

   }

   /**
    * Round 25 has no shot. advance only cycles camera keyframes 9 to 24 with the players standing
    * still and the ball reset.
    */
   public final void enterIdle() {
      super.round = 25;
      this.camera.reset();
      this.net.stopSwipe();
      this.keyframe = random.nextInt(3) + 9;
      this.homePlayer.standAsKeeper();
      this.awayPlayer.standAsShooter();
      this.ball.reset();
   }
}
