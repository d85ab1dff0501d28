import java.util.Random;

/**
 * Endless practice against generated shots. Rounds 7 to 10 repeat, and each key raises the shot
 * skill.
 */
public final class ChallengeMatch extends BaseGame {
   private CameraTrack leftOutput;
   private CameraTrack rightOutput;
   private BallTrajectory sensor;
   private SwipeActor aimer;
   public int pivot;
   private KeyframeInterpolator timer;
   private int stage;
   private static Random random = new Random();
   private int countdown;
   private byte direction;
   private Marker shot;
   private byte targetAngle;
   private int idleTicks;

   public ChallengeMatch(PlayerStats home, PlayerStats away, CameraTrack rightCamera, CameraTrack leftCamera, BallTrajectory trajectory, SwipeActor swipe, KeyframeInterpolator interpolator) {
      super("", home, away, false);
      this.rightOutput = rightCamera;
      this.leftOutput = leftCamera;
      this.sensor = trajectory;
      this.aimer = swipe;
      this.timer = interpolator;
      this.shot = new Marker();
   }

   public final void begin() {
      // Skill for generated shots starts at 65 and grows by 3 per key.
      this.targetAngle = 65;
      this.running = true;
      super.round = 7;
   }

   public final void update(long elapsed) {
   }

   public final void handleTouch(int angle, byte pitch, byte power) {
   }

   // Points the camera at the landing spot, or at a fixed spot of the chosen side when the ball lands elsewhere.
   private void applyAim(int side, CameraTrack camera) {
      boolean fallback = false;
      int x = this.sensor.getLandingX();
      int y = this.sensor.getLandingY();
      int z = this.sensor.getLandingZ();
      switch(side) {
      case 1:
         if (x < -300 && x > -950 && y < 650) {
            camera.setTarget(x, y, this.sensor.landingPercent);
         } else {
            camera.setTarget(-700, 50, 1);
            fallback = true;
         }
         break;
      case 2:
         if (x >= -300 && x <= 300 && y < 650) {
            camera.setTarget(x, y, this.sensor.landingPercent);
         } else {
            camera.setTarget(0, 0, 1);
            fallback = true;
         }
         break;
      case 3:
         if (x > 300 && x < 950 && y < 650) {
            camera.setTarget(x, y, this.sensor.landingPercent);
         } else {
            camera.setTarget(700, 50, 1);
            fallback = true;
         }
      }

      if (fallback && z != 1000 && x > -950 && x < 950 && y < 650) {
         fallback = false;
      } else {
         fallback = true;
      }

      if (fallback) {
         this.sensor.useBackwardPath = true;
      } else {
         this.sensor.useBackwardPath = false;
      }

   }

   public final void advance(long elapsed) {
      long now = System.currentTimeMillis();
      if (this.running) {
         switch(super.round) {
         // Moves on to round 8 in the same tick and starts the 1620 intro countdown.
         case 7:
            this.rightOutput.resetPose();
            this.rightOutput.chooseTrack(3);
            this.leftOutput.resetView();
            this.aimer.stopSwipe();
            this.timer.setKeyframe(0, 500, 100, 0, 0, 0);
            this.timer.setDuration(700);
            this.direction = 2;
            this.sensor.reset();
            super.round = 8;
            this.countdown = 1620;
            this.leftOutput.startIntro();
            break;
         case 8:
            this.countdown = (int)(this.countdown - elapsed);
            if (this.countdown <= 0) {
               this.shot = Physics.generateShot(this.shot, this.targetAngle);
               SaveStore.sound.stop();
               if (SaveStore.soundOn) {
                  SaveStore.sound.play(1);
               }

               this.sensor.launch(this.shot.index, this.shot.level, this.shot.kind);
               this.pivot = this.sensor.landingPercent / 2;
               super.round = 9;
               this.countdown = this.sensor.landingPercent;
               this.stage = random.nextInt(3) + 15;
               this.timer.reset();
               // From here idleTicks counts the ticks spent in round 10.
               this.idleTicks = 0;
            }
            break;
         case 10:
            this.countdown = (int)(this.countdown - elapsed);
            ++this.idleTicks;
            if (this.countdown < 0) {
               SaveStore.sound.stop();
               // Only a miss records a flag, always true here, and sets 4000 so it doesn't repeat
               // on the next ticks. A hit leaves the countdown negative, so this check runs again
               // each tick.
               if (!PlayerStats.isInZone(this.sensor.getLandingX(), this.sensor.getLandingY(), this.sensor.getLandingZ(), this.direction)) {
                  super.sides[0].addFlag(!PlayerStats.isInZone(this.sensor.getLandingX(), this.sensor.getLandingY(), this.sensor.getLandingZ(), this.direction));
                  if (SaveStore.soundOn) {
                     SaveStore.sound.play(0);
                  }

                  this.countdown = 4000;
               }
            }

            this.timer.applyKeyframe(this.stage, now);
            if (!this.timer.started) {
               // A finished keyframe goes back to round 7 for the next shot.
               super.round = 7;
            }
            break;
         case 25:
            this.timer.applyKeyframe(this.stage, now);
            if (!this.timer.started) {
               // Stage starts at 9 to 11 and rises by 3 per finished keyframe. Past 24 it
               // restarts, e.g. 10, 13, 16, 19, 22, then 25 wraps.
               this.stage += 3;
               if (this.stage > 24) {
                  this.stage = random.nextInt(3) + 9;
               }
            }
         }
      }

   }

   public final void handleKey(byte direction) {
      this.direction = direction;
      super.sides[0].addBall(this.direction);
      // The sample is recorded at key time here, not at launch as in GameController.
      super.sides[0].addSample(this.shot);
      this.applyAim(this.direction, this.rightOutput);
      this.aimer.startSwipe(this.sensor.landingPercent, this.sensor.getLandingX(), this.sensor.getLandingY(), this.sensor.useBackwardPath);
      this.leftOutput.queueState(PlayerStats.isInZone(this.sensor.getLandingX(), this.sensor.getLandingY(), this.sensor.getLandingZ(), this.direction), random.nextInt(2), this.sensor.landingPercent - 100);
      super.round = 10;
      // Caps at 80, which is 65 plus five steps of 3.
      if (this.targetAngle < 80) {
         this.targetAngle += 3;
      }

   }

   /**
    * Round 25 loops idle keyframes until something else sets the round.
    */
   public final void enterIdle() {
      super.round = 25;
      this.timer.reset();
      this.aimer.stopSwipe();
      this.stage = random.nextInt(3) + 9;
      this.rightOutput.resetPose();
      this.leftOutput.resetView();
      this.sensor.reset();
   }
}
