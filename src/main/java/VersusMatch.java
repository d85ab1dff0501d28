import java.util.Random;

public final class VersusMatch extends BaseGame {
   private CameraTrack firstAxis;
   private CameraTrack eventSink;
   private BallTrajectory positionTracker;
   private SwipeActor effects;
   private KeyframeInterpolator controller;
   private Marker target;
   private FigureActor figure;
   private int phase;
   private int timer;
   private byte result;
   private static Random random = new Random();

   public VersusMatch(String title, PlayerStats home, PlayerStats away, CameraTrack eventSink, CameraTrack firstAxis, BallTrajectory positionTracker, SwipeActor effects, KeyframeInterpolator controller, FigureActor figure) {
      super(title, home, away, false);
      this.eventSink = eventSink;
      this.firstAxis = firstAxis;
      this.positionTracker = positionTracker;
      this.effects = effects;
      this.controller = controller;
      this.target = new Marker();
      this.figure = figure;
   }

   private void steer(int direction, CameraTrack track) {
      int landingX = this.positionTracker.getLandingX();
      int landingY = this.positionTracker.getLandingY();
      int landingZ = this.positionTracker.getLandingZ();
      boolean fallback = false;
      switch(direction) {
      case 1:
         if(landingX < -300 && landingX > -950 && landingY < 650) {
            track.setTarget(landingX, landingY, this.positionTracker.landingPercent);
         } else {
            track.setTarget(-700, 50, 1);
            fallback = true;
         }
         break;
      case 2:
         if(landingX >= -300 && landingX <= 300 && landingY < 650) {
            track.setTarget(landingX, landingY, this.positionTracker.landingPercent);
         } else {
            track.setTarget(0, 0, 1);
            fallback = true;
         }
         break;
      case 3:
         if(landingX > 300 && landingX < 950 && landingY < 650) {
            track.setTarget(landingX, landingY, this.positionTracker.landingPercent);
         } else {
            track.setTarget(700, 50, 1);
            fallback = true;
         }
      }

      boolean fallbackInside = fallback && landingZ != 1000 && landingX > -950 && landingX < 950 && landingY < 650;
      if(fallbackInside) {
         this.positionTracker.useBackwardPath = false;
      } else {
         this.positionTracker.useBackwardPath = true;
      }

   }

   private void startRound() {
      this.controller.reset();
      this.phase = random.nextInt(3);
      super.round = 1;
      this.firstAxis.resetPose();
      this.firstAxis.chooseTrack(3);
      this.eventSink.resetView();
      this.eventSink.chooseTrack(0);
      this.positionTracker.reset();
      this.effects.stopSwipe();
      this.effects.update(0);
      this.figure.stopAnimation();
      this.figure.rewind();
      switch(this.phase) {
      case 0:
         this.controller.setKeyframe(300, 1300, 4800, 300, 2200, 0);
         this.controller.setDuration(520);
         break;
      case 1:
         this.controller.setKeyframe(400, 900, 4900, 220, 2200, 0);
         this.controller.setDuration(520);
         break;
      case 2:
         this.controller.setKeyframe(-1400, 1600, 4900, 300, 1800, 0);
         this.controller.setDuration(520);
         break;
      default:
         break;
      }

      this.phase += 3;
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
            this.phase = random.nextInt(3);
            this.eventSink.resetView();
            this.firstAxis.resetPose();
            this.firstAxis.chooseTrack(3);
            this.positionTracker.reset();
            this.controller.applyKeyframe(0, now);
            this.phase += 3;
            if(!this.controller.started) {
               super.round = 1;
               this.eventSink.chooseTrack(random.nextInt(2) + 16);
               return;
            }
            break;
         case 2:
            this.controller.applyKeyframe(this.phase, now);
            if(!this.controller.started) {
               super.round = 3;
               this.phase = random.nextInt(3) + 6;
               return;
            }
            break;
         case 4:
            if(!this.controller.started) {
               super.round = 5;
               this.timer = 1620;
               this.eventSink.startIntro();
               return;
            }
            break;
         case 5:
            this.timer = (int)((long)this.timer - delta);
            this.controller.applyKeyframe(this.phase + 3, now);
            if(this.timer <= 0) {
               SaveStore.sound.stop();
               if(SaveStore.soundOn) {
                  SaveStore.sound.play(1);
               }

               this.positionTracker.launch(this.target.index, this.target.level, this.target.kind);
               super.sides[0].addSample(this.target);
               super.round = 6;
               byte direction = Resolver.rollDirection(this.positionTracker.getLandingX(), this.positionTracker.getLandingY(), this.target.kind, super.sides[1].role);
               this.result = direction;
               super.sides[1].addBall(direction);
               this.steer(direction, this.firstAxis);
               this.effects.startSwipe(this.positionTracker.landingPercent, this.positionTracker.getLandingX(), this.positionTracker.getLandingY(), this.positionTracker.useBackwardPath);
               this.timer = this.positionTracker.landingPercent;
               return;
            }
            break;
         case 6:
            this.timer = (int)((long)this.timer - delta);
            this.controller.applyKeyframe(this.phase + 3, now);
            if(this.timer < 0) {
               this.timer = 4000;
               SaveStore.sound.stop();
               if(PlayerStats.isInZone(this.positionTracker.getLandingX(), this.positionTracker.getLandingY(), this.positionTracker.getLandingZ(), this.result)) {
                  if(SaveStore.soundOn) {
                     SaveStore.sound.play(0);
                  }
               } else if(SaveStore.soundOn) {
                  SaveStore.sound.play(3);
               }
            }

            if(!this.controller.started) {
               if(PlayerStats.isInZone(this.positionTracker.getLandingX(), this.positionTracker.getLandingY(), this.positionTracker.getLandingZ(), this.result)) {
                  super.round = 17;
                  this.timer = 2000;
                  this.eventSink.queueState(PlayerStats.isInZone(this.positionTracker.getLandingX(), this.positionTracker.getLandingY(), this.positionTracker.getLandingZ(), this.result), random.nextInt(2), 2200);
               } else {
                  this.eventSink.queueState(PlayerStats.isInZone(this.positionTracker.getLandingX(), this.positionTracker.getLandingY(), this.positionTracker.getLandingZ(), this.result), random.nextInt(2), 200);
                  super.round = 16;
               }
               return;
            }
            break;
         case 16:
            this.controller.applyKeyframe(this.phase + 6, now);
            if(!this.controller.started) {
               this.startRound();
            }
            break;
         case 17:
            this.controller.setKeyframe(0, 2000, 2000, 0, 2048, 0);
            this.timer = (int)((long)this.timer - delta);
            if(this.timer <= 1600) {
               this.figure.startAnimation();
            }

            if(this.timer <= 0) {
               super.round = 16;
               super.sides[0].addFlag(PlayerStats.isInZone(this.positionTracker.getLandingX(), this.positionTracker.getLandingY(), this.positionTracker.getLandingZ(), this.result));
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
      this.controller.applyKeyframe(0, System.currentTimeMillis());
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
         this.startRound();
      }

   }

   public final void handleTouch(int angle, byte pitch, byte power) {
      this.target.level = pitch;
      this.target.index = angle;
      this.target.kind = power;
      super.round = 4;
   }

   public final void handleKey(byte direction) {
   }

   public final int getRound() {
      return super.round;
   }
}
