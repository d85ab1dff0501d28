import java.util.Random;

/**
 * Runs one match as a state machine on round. advance only steps rounds while finished is true.
 * update, handleTouch and handleKey move the match out of the rounds that wait for them.
 */
public final class GameController extends BaseGame {
   private CameraTrack leftOutput;
   private CameraTrack rightOutput;
   private BallTrajectory sensor;
   private SwipeActor aimer;
   private FigureActor soundPlayer;
   private KeyframeInterpolator timer;
   public int pivot;
   private int stage;
   private static Random random = new Random();
   private int countdown;
   private byte direction;
   private Marker shot;

   public GameController(String title, PlayerStats home, PlayerStats away, CameraTrack rightCamera, CameraTrack leftCamera, BallTrajectory trajectory, SwipeActor swipe, KeyframeInterpolator interpolator, FigureActor figure, boolean enabled) {
      super(title, home, away, enabled);
      this.rightOutput = rightCamera;
      this.leftOutput = leftCamera;
      this.sensor = trajectory;
      this.aimer = swipe;
      this.timer = interpolator;
      this.soundPlayer = figure;
      this.shot = new Marker();
   }

   /**
    * Starts at round 0 with sound 0 and turns on stepping in advance.
    */
   public final void begin() {
      SaveStore.sound.stop();
      if (SaveStore.soundOn) {
         SaveStore.sound.play(0);
      }

      this.finished = true;
      super.round = 0;
      this.timer.reset();
      this.timer.applyKeyframe(0, System.currentTimeMillis());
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

      // The backward path stays off only when the camera fell back but the ball still landed
      // inside x -950..950, y below 650, with z not 1000. A hit on the chosen side turns it on,
      // and so does a side other than 1 to 3. Example: x 0, y 100, z 0 gives off for side 1 and on
      // for side 2.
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

   /**
    * A decided match stops stepping at round 14. Otherwise round 18 leaves it to update to move on
    * to round 7, which counts down the 1000 set here.
    */
   private void beginRound() {
      this.timer.reset();
      if (this.isDecided()) {
         this.finished = false;
         super.round = 14;
      } else {
         super.round = 18;
         this.rightOutput.resetPose();
         this.rightOutput.chooseTrack(3);
         this.leftOutput.resetView();
         this.leftOutput.chooseTrack(0);
         this.aimer.stopSwipe();
         this.aimer.update(0);
         this.timer.setKeyframe(0, 500, 100, 0, 0, 0);
         this.timer.setDuration(700);
         this.countdown = 1000;
         this.direction = 2;
         this.sensor.reset();
         this.soundPlayer.stopAnimation();
         this.soundPlayer.rewind();
         this.soundPlayer.update(0);
      }

   }

   /**
    * Relaunches the stored shot with a stage from 18 to 24. The 1620 countdown is the same length
    * as the other intros.
    */
   private void startFinalPhase() {
      super.round = 26;
      this.soundPlayer.stopAnimation();
      this.soundPlayer.rewind();
      this.soundPlayer.update(0);
      this.timer.reset();
      this.timer.applyKeyframe(this.stage, System.currentTimeMillis());
      this.rightOutput.resetView();
      this.leftOutput.resetPose();
      this.sensor.reset();
      this.timer.applyKeyframe(this.stage, System.currentTimeMillis());
      this.countdown = 1620;
      this.rightOutput.startIntro();
   }

   public final void advance(long elapsed) {
      long now = System.currentTimeMillis();
      // Rounds 1 and 7 are where a decided match stops.
      if (this.isDecided() && (super.round == 7 || super.round == 1)) {
         this.finished = false;
      }

      if (this.finished) {
         switch(super.round) {
         case 0:
            // After the +3 below, stage ends in 3..5, the same range that round 10 leaves.
            this.stage = random.nextInt(3);
            this.rightOutput.resetView();
            this.leftOutput.resetPose();
            this.leftOutput.chooseTrack(3);
            this.sensor.reset();
            this.timer.applyKeyframe(0, now);
            this.stage += 3;
            if (!this.timer.started) {
               super.round = 1;
               this.rightOutput.chooseTrack(random.nextInt(2) + 16);
            }
            break;
         case 2:
            this.timer.applyKeyframe(this.stage, now);
            if (!this.timer.started) {
               // Round 3 waits for handleTouch, which sets round 4.
               super.round = 3;
               // Stage 6..8 here, so round 5 applies keyframes 9..11.
               this.stage = random.nextInt(3) + 6;
            }
            break;
         case 4:
            if (!this.timer.started) {
               super.round = 5;
               this.countdown = 1620;
               this.rightOutput.startIntro();
            }
            break;
         case 5:
            this.countdown = (int)(this.countdown - elapsed);
            this.timer.applyKeyframe(this.stage + 3, now);
            if (this.countdown <= 0) {
               SaveStore.sound.stop();
               if (SaveStore.soundOn) {
                  SaveStore.sound.play(1);
               }

               // Launch first, because the direction roll and the aim both read the new landing
               // point.
               this.sensor.launch(this.shot.index, this.shot.level, this.shot.kind);
               super.sides[0].addSample(this.shot);
               super.round = 6;
               this.direction = Resolver.rollDirection(this.sensor.getLandingX(), this.sensor.getLandingY(), this.shot.kind, super.sides[1].role);
               super.sides[1].addBall(this.direction);
               this.applyAim(this.direction, this.leftOutput);
               this.aimer.startSwipe(this.sensor.landingPercent, this.sensor.getLandingX(), this.sensor.getLandingY(), this.sensor.useBackwardPath);
               // The countdown becomes the landing time, in the same units as elapsed.
               this.countdown = this.sensor.landingPercent;
            }
            break;
         case 6:
            this.timer.applyKeyframe(this.stage + 3, now);
            this.countdown = (int)(this.countdown - elapsed);
            if (this.countdown < 0) {
               // Setting 4000 keeps the sound from replaying on the next ticks. Sound 0 plays for
               // a landing in zone, 3 otherwise.
               this.countdown = 4000;
               SaveStore.sound.stop();
               if (PlayerStats.isInZone(this.sensor.getLandingX(), this.sensor.getLandingY(), this.sensor.getLandingZ(), this.direction)) {
                  if (SaveStore.soundOn) {
                     SaveStore.sound.play(0);
                  }
               } else if (SaveStore.soundOn) {
                  SaveStore.sound.play(3);
               }
            }

            if (!this.timer.started) {
               if (PlayerStats.isInZone(this.sensor.getLandingX(), this.sensor.getLandingY(), this.sensor.getLandingZ(), this.direction)) {
                  super.round = 17;
                  this.countdown = 2000;
                  this.rightOutput.queueState(true, random.nextInt(2), 2200);
               } else {
                  this.rightOutput.queueState(false, random.nextInt(2), 200);
                  super.round = 16;
               }
            }
            break;
         case 7:
            this.countdown = (int)(this.countdown - elapsed);
            if (this.countdown <= 0) {
               super.round = 8;
               this.countdown = 1620;
               this.leftOutput.startIntro();
            }
            break;
         case 8:
            this.countdown = (int)(this.countdown - elapsed);
            if (this.countdown <= 0) {
               // The opponent's position is the skill for the generated shot.
               this.shot = Physics.generateShot(this.shot, super.sides[1].position);
               this.sensor.launch(this.shot.index, this.shot.level, this.shot.kind);
               SaveStore.sound.stop();
               if (SaveStore.soundOn) {
                  SaveStore.sound.play(1);
               }

               this.pivot = this.sensor.landingPercent / 2;
               // Round 9 waits for handleKey, which sets round 10.
               super.round = 9;
               this.countdown = this.sensor.landingPercent;
               this.stage = random.nextInt(3) + 15;
            }
            break;
         case 10:
            this.timer.applyKeyframe(this.stage, now);
            this.countdown = (int)(this.countdown - elapsed);
            if (this.countdown < 0) {
               SaveStore.sound.stop();
               this.countdown = 4000;
               // Sounds are swapped against round 6: sound 0 here means the landing missed the
               // zone.
               if (!PlayerStats.isInZone(this.sensor.getLandingX(), this.sensor.getLandingY(), this.sensor.getLandingZ(), this.direction)) {
                  if (SaveStore.soundOn) {
                     SaveStore.sound.play(0);
                  }
               } else if (SaveStore.soundOn) {
                  SaveStore.sound.play(3);
               }
            }

            if (!this.timer.started) {
               super.sides[1].addSample(this.shot);
               super.sides[1].addFlag(PlayerStats.isInZone(this.sensor.getLandingX(), this.sensor.getLandingY(), this.sensor.getLandingZ(), this.direction));
               this.stage = random.nextInt(3);
               super.round = 1;
               this.leftOutput.resetPose();
               this.leftOutput.chooseTrack(3);
               this.rightOutput.resetView();
               this.sensor.reset();
               this.aimer.stopSwipe();
               // A decided match gets no new keyframe, since round 1 then stops stepping.
               if (!this.isDecided()) {
                  switch(this.stage) {
                  case 0:
                     this.timer.setKeyframe(300, 1300, 4800, 300, 2200, 0);
                     this.timer.setDuration(520);
                     break;
                  case 1:
                     this.timer.setKeyframe(400, 900, 4900, 220, 2200, 0);
                     this.timer.setDuration(520);
                     break;
                  case 2:
                     this.timer.setKeyframe(-1400, 1600, 4900, 300, 1800, 0);
                     this.timer.setDuration(520);
                  }
               }

               this.stage += 3;
            }
            break;
         case 16:
            this.timer.applyKeyframe(this.stage + 6, now);
            if (!this.timer.started) {
               // A shot of power above 93 that lands in zone starts the replay phase instead of a
               // new round. update makes the same choice without waiting for the timer.
               if (this.shot.kind > 93 && PlayerStats.isInZone(this.sensor.getLandingX(), this.sensor.getLandingY(), this.sensor.getLandingZ(), this.direction)) {
                  this.stage = random.nextInt(7) + 18;
                  this.startFinalPhase();
               } else {
                  this.beginRound();
               }
            }
            break;
         case 17:
            this.timer.setKeyframe(0, 2000, 2000, 0, 2048, 0);
            this.countdown = (int)(this.countdown - elapsed);
            // Starts 400 into the 2000 countdown and is started again on every later tick.
            if (this.countdown <= 1600) {
               this.soundPlayer.startAnimation();
            }

            if (this.countdown <= 0) {
               super.sides[0].addFlag(PlayerStats.isInZone(this.sensor.getLandingX(), this.sensor.getLandingY(), this.sensor.getLandingZ(), this.direction));
               super.round = 16;
            }
            break;
         case 26:
            this.countdown = (int)(this.countdown - elapsed);
            this.timer.applyKeyframe(this.stage, now);
            if (this.countdown < 0) {
               this.sensor.launch(this.shot.index, this.shot.level, this.shot.kind);
               this.applyAim(this.direction, this.leftOutput);
               this.aimer.startSwipe(this.sensor.landingPercent, this.sensor.getLandingX(), this.sensor.getLandingY(), this.sensor.useBackwardPath);
               // Allows 2000 beyond the flight time before the next replay.
               this.countdown = this.sensor.landingPercent + 2000;
               super.round = 27;
            }
            break;
         case 27:
            this.timer.applyKeyframe(this.stage, now);
            this.countdown = (int)(this.countdown - elapsed);
            if (this.countdown < 0) {
               // Stage cycles through 18..24, wrapping back to 18.
               ++this.stage;
               if (this.stage > 24) {
                  this.stage = 18;
               }

               this.startFinalPhase();
            }
         }
      }

   }

   /**
    * Stores the touch as the next shot and sets round 4 whatever the current round.
    */
   public final void handleTouch(int index, byte level, byte kind) {
      this.shot.level = level;
      this.shot.index = index;
      this.shot.kind = kind;
      super.round = 4;
   }

   public final void handleKey(byte direction) {
      this.direction = direction;
      super.sides[0].addBall(this.direction);
      this.applyAim(this.direction, this.rightOutput);
      this.aimer.startSwipe(this.sensor.landingPercent, this.sensor.getLandingX(), this.sensor.getLandingY(), this.sensor.useBackwardPath);
      // The left camera gets the in-zone result with a delay 100 shorter than the landing time.
      this.leftOutput.queueState(PlayerStats.isInZone(this.sensor.getLandingX(), this.sensor.getLandingY(), this.sensor.getLandingZ(), this.direction), random.nextInt(2), this.sensor.landingPercent - 100);
      super.round = 10;
   }

   /**
    * Checks run in order, so a round set by a later check waits for the next call. Rounds 26 and
    * 27 leave the replay loop here.
    */
   public final void update(long elapsed) {
      if (super.round == 1) {
         super.round = 2;
         SaveStore.sound.stop();
         if (SaveStore.soundOn) {
            SaveStore.sound.play(2);
         }
      }

      if (super.round == 18) {
         super.round = 7;
         SaveStore.sound.stop();
         if (SaveStore.soundOn) {
            SaveStore.sound.play(2);
         }
      }

      if (super.round == 26 || super.round == 27) {
         this.beginRound();
      }

      if (super.round == 16) {
         if (this.shot.kind > 93 && PlayerStats.isInZone(this.sensor.getLandingX(), this.sensor.getLandingY(), this.sensor.getLandingZ(), this.direction)) {
            this.stage = random.nextInt(7) + 18;
            this.startFinalPhase();
         } else {
            this.beginRound();
         }
      }

   }

   /**
    * Example: names Red and Blue with 2 and 1 hits give "Red 2:1 Blue". Byte counts print as
    * numbers.
    */
   public final String toString() {
      StringBuffer builder = new StringBuffer();
      String leftName = super.sides[0].name;
      String rightName = super.sides[1].name;
      int leftHits = super.sides[0].hitCount;
      int rightHits = super.sides[1].hitCount;
      return builder.append(leftName).append(" ").append(leftHits).append(":").append(rightHits).append(" ").append(rightName).toString();
   }
}
