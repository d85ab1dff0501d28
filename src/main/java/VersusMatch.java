/*
 * Plays shots at a goal as a state machine on round numbers: the home side shoots and the away
 * side keeps goal. advance drives the timed rounds, handleTouch stores a shot and jumps to round
 * 4, and update handles rounds 1 and 16, which need no time step. A shot runs 0 or 1 → 2 → 3,
 * where it waits for a touch, then → 4 → 5 → 6 → 16, passing through 17 on a goal. beginRound then
 * starts the next shot. Once sides[0].count reaches 5, running is cleared and the round becomes
 * 22.
 */
import java.util.Random;

public final class VersusMatch extends BaseGame {
   private CameraTrack awayPlayer;
   private CameraTrack homePlayer;
   private BallTrajectory ball;
   private SwipeActor net;
   private KeyframeInterpolator camera;
   private Marker shot;
   private FigureActor scoreDisplay;
   /**
    * Camera keyframe base: 0–2 after the random pick and 3–5 after adding 3, replaced by 6–8 when
    * round 2 finishes. Rounds 5 and 6 use it plus 3, and round 16 uses it plus 6.
    */
   private int keyframe;
   private int timer;
   private byte direction;
   private static Random random = new Random();

   public VersusMatch(String title, PlayerStats home, PlayerStats away, CameraTrack homePlayer, CameraTrack awayPlayer, BallTrajectory ball, SwipeActor net, KeyframeInterpolator camera, FigureActor scoreDisplay) {
      super(title, home, away, false);
      this.homePlayer = homePlayer;
      this.awayPlayer = awayPlayer;
      this.ball = ball;
      this.net = net;
      this.camera = camera;
      this.shot = new Marker();
      this.scoreDisplay = scoreDisplay;
   }

   /**
    * Directions 1, 2 and 3 cover landing x in (-950, -300), [-300, 300] and (300, 950), each with
    * y below 650. If the ball lands in the chosen zone, the keeper dives to it at the ball's
    * landing time; otherwise the keeper dives to a fixed point in that zone. Example: direction 1
    * with a landing at (200, 300) falls back to (-700, 50). Because x and y lie inside the wider
    * bounds, useBackwardPath becomes false when z is not 1000. Any other direction queues no dive
    * and sets it true.
    */
   private void aimDive(int direction, CameraTrack keeper) {
      int landingX = this.ball.getLandingX();
      int landingY = this.ball.getLandingY();
      int landingZ = this.ball.getLandingZ();
      boolean fallback = false;
      switch(direction) {
      case 1:
         if(landingX < -300 && landingX > -950 && landingY < 650) {
            keeper.queueDive(landingX, landingY, this.ball.landingTime);
         } else {
            keeper.queueDive(-700, 50, 1);
            fallback = true;
         }
         break;
      case 2:
         if(landingX >= -300 && landingX <= 300 && landingY < 650) {
            keeper.queueDive(landingX, landingY, this.ball.landingTime);
         } else {
            keeper.queueDive(0, 0, 1);
            fallback = true;
         }
         break;
      case 3:
         if(landingX > 300 && landingX < 950 && landingY < 650) {
            keeper.queueDive(landingX, landingY, this.ball.landingTime);
         } else {
            keeper.queueDive(700, 50, 1);
            fallback = true;
         }
      }

      boolean fallbackInside = fallback && landingZ != 1000 && landingX > -950 && landingX < 950 && landingY < 650;
      if(fallbackInside) {
         this.ball.useBackwardPath = false;
      } else {
         this.ball.useBackwardPath = true;
      }

   }

   /**
    * Runs after each shot. It resets the scene, picks one of three camera setups and returns to
    * round 1, unless the shot count ends the match.
    */
   private void beginRound() {
      this.camera.reset();
      this.keyframe = random.nextInt(3);
      super.round = 1;
      this.awayPlayer.standAsKeeper();
      this.awayPlayer.chooseAction(3);
      this.homePlayer.standAsShooter();
      this.homePlayer.chooseAction(0);
      this.ball.reset();
      this.net.stopSwipe();
      this.net.update(0);
      this.scoreDisplay.stopAnimation();
      this.scoreDisplay.rewind();
      switch(this.keyframe) {
      case 0:
         this.camera.setKeyframe(300, 1300, 4800, 300, 2200, 0);
         this.camera.setDuration(520);
         break;
      case 1:
         this.camera.setKeyframe(400, 900, 4900, 220, 2200, 0);
         this.camera.setDuration(520);
         break;
      case 2:
         this.camera.setKeyframe(-1400, 1600, 4900, 300, 1800, 0);
         this.camera.setDuration(520);
         break;
      default:
         break;
      }

      this.keyframe += 3;
      if(super.sides[0].count >= 5) {
         super.running = false;
         super.round = 22;
      }

   }

   public final void advance(long delta) {
      long now = System.currentTimeMillis();
      if(super.running) {
         switch(super.round) {
         case 0:
            this.keyframe = random.nextInt(3);
            this.homePlayer.standAsShooter();
            this.awayPlayer.standAsKeeper();
            this.awayPlayer.chooseAction(3);
            this.ball.reset();
            this.camera.applyKeyframe(0, now);
            this.keyframe += 3;
            // Each camera round repeats until camera.started is false and only then moves to the
            // next round.
            if(!this.camera.started) {
               super.round = 1;
               this.homePlayer.chooseAction(random.nextInt(2) + 16);
               return;
            }
            break;
         case 2:
            this.camera.applyKeyframe(this.keyframe, now);
            if(!this.camera.started) {
               super.round = 3;
               this.keyframe = random.nextInt(3) + 6;
               return;
            }
            break;
         case 4:
            if(!this.camera.started) {
               super.round = 5;
               this.timer = 1620;
               this.homePlayer.startIntro();
               return;
            }
            break;
         case 5:
            // The timer drops by each step's delta. The ball is launched once the 1620 set at the
            // end of round 4 has run out.
            this.timer = (int)(this.timer - delta);
            this.camera.applyKeyframe(this.keyframe + 3, now);
            if(this.timer <= 0) {
               SaveStore.sound.stop();
               if(SaveStore.soundOn) {
                  SaveStore.sound.play(1);
               }

               this.ball.launch(this.shot.angle, this.shot.pitch, this.shot.power);
               super.sides[0].addSample(this.shot);
               super.round = 6;
               // The keeper's dive side is rolled from the landing point, the shot power and the
               // away side's defense rating, then recorded for that side. The net swipe uses the
               // same landing time.
               byte direction = Resolver.rollDirection(this.ball.getLandingX(), this.ball.getLandingY(), this.shot.power, super.sides[1].defenseRating);
               this.direction = direction;
               super.sides[1].addDive(direction);
               this.aimDive(direction, this.awayPlayer);
               this.net.startSwipe(this.ball.landingTime, this.ball.getLandingX(), this.ball.getLandingY(), this.ball.useBackwardPath);
               this.timer = this.ball.landingTime;
               return;
            }
            break;
         case 6:
            this.timer = (int)(this.timer - delta);
            this.camera.applyKeyframe(this.keyframe + 3, now);
            // The goal or miss sound plays when the landing time runs out. Resetting timer to 4000
            // pushes any further trigger 4000 later.
            if(this.timer < 0) {
               this.timer = 4000;
               SaveStore.sound.stop();
               if(PlayerStats.isGoal(this.ball.getLandingX(), this.ball.getLandingY(), this.ball.getLandingZ(), this.direction)) {
                  if(SaveStore.soundOn) {
                     SaveStore.sound.play(0);
                  }
               } else if(SaveStore.soundOn) {
                  SaveStore.sound.play(3);
               }
            }

            if(!this.camera.started) {
               // A goal goes to round 17 with 2000 on the timer and a reaction argument of 2200. A
               // miss goes straight to round 16 with 200.
               if(PlayerStats.isGoal(this.ball.getLandingX(), this.ball.getLandingY(), this.ball.getLandingZ(), this.direction)) {
                  super.round = 17;
                  this.timer = 2000;
                  this.homePlayer.queueReaction(PlayerStats.isGoal(this.ball.getLandingX(), this.ball.getLandingY(), this.ball.getLandingZ(), this.direction), random.nextInt(2), 2200);
               } else {
                  this.homePlayer.queueReaction(PlayerStats.isGoal(this.ball.getLandingX(), this.ball.getLandingY(), this.ball.getLandingZ(), this.direction), random.nextInt(2), 200);
                  super.round = 16;
               }
               return;
            }
            break;
         case 16:
            this.camera.applyKeyframe(this.keyframe + 6, now);
            if(!this.camera.started) {
               this.beginRound();
            }
            break;
         case 17:
            this.camera.setKeyframe(0, 2000, 2000, 0, 2048, 0);
            this.timer = (int)(this.timer - delta);
            // Round 17 starts the score animation once 400 of its 2000 have passed, and records
            // the goal when the timer reaches 0.
            if(this.timer <= 1600) {
               this.scoreDisplay.startAnimation();
            }

            if(this.timer <= 0) {
               super.round = 16;
               super.sides[0].addGoal(PlayerStats.isGoal(this.ball.getLandingX(), this.ball.getLandingY(), this.ball.getLandingZ(), this.direction));
               return;
            }
            break;
         default:
            break;
         }

      }
   }

   public final boolean isDecided() {
      return !super.running;
   }

   public final void begin() {
      SaveStore.sound.stop();
      if(SaveStore.soundOn) {
         SaveStore.sound.play(0);
      }

      super.running = true;
      super.round = 0;
      this.camera.applyKeyframe(0, System.currentTimeMillis());
   }

   public final void update(long time) {
      if(super.round == 1) {
         super.round = 2;
         SaveStore.sound.stop();
         if(SaveStore.soundOn) {
            SaveStore.sound.play(2);
         }
      }

      if(super.round == 16) {
         this.beginRound();
      }

   }

   public final void handleTouch(int angle, byte pitch, byte power) {
      this.shot.pitch = pitch;
      this.shot.angle = angle;
      this.shot.power = power;
      super.round = 4;
   }

   public final void handleKey(byte direction) {
   }

   public final int getRound() {
      return super.round;
   }
}
