/**
 * Игровая сцена - цикл для двух симулированных игроков.
 */
public final class TwoPlayerMatch extends BaseGame {

    private BallTrajectory ball = new BallTrajectory( null, 1000 );

    public TwoPlayerMatch(
            String      _moduleString,
            PlayerStats    _pro,
            PlayerStats    _challenger,
            boolean     _flag
    ) {
        // Вызываем конструктор предка
        super( _moduleString, _pro, _challenger, _flag );
        ball.reset();
    }

    public final void begin() {
        Marker vec = new Marker();
        sides[0].reset();
        sides[1].reset();
        // Simulates whole exchanges until the base class reports the match finished, alternating
        // the attacking side.
        while( !isDecided() ) {
            // 1: Вычислить, куда полетит мяч
            Marker v = Physics.generateShot( vec, sides[0].attackRating );
            sides[0].addSample( v );
            // The ball is reset before every launch so the landing point comes from this shot
            // only.
            ball.reset();
            ball.launch( v.index, v.level, v.kind );
            int bx  = ball.getLandingX();
            int by  = ball.getLandingY();
            int bz  = ball.getLandingZ();

            // 2: Вычислить, какой мяч ударит наш игрок
            byte b = Resolver.rollDirection( bx, by, v.kind, sides[1].defenseRating );
            sides[1].addBall( b );
            // The flag goes to the shooter, recording whether the ball landed in the chosen zone.
            boolean flag = PlayerStats.isInZone( bx, by, bz, b );
            sides[0].addFlag( flag );

            // The check repeats mid-exchange so the match can stop after half an exchange.
            if( !isDecided() ) {
                // 3: Вычислить, куда полетит мяч
                vec = Physics.generateShot( v, sides[1].attackRating );
                sides[1].addSample( vec );
                ball.reset();
                ball.launch( vec.index, vec.level, vec.kind );
                bx  = ball.getLandingX();
                by  = ball.getLandingY();
                bz  = ball.getLandingZ();

                // 4: Вычислить, какой мяч ударит соперник
                byte c = Resolver.rollDirection( bx, by, vec.kind, sides[0].defenseRating );
                sides[0].addBall( c );
                boolean flag2 = PlayerStats.isInZone( bx, by, bz, c );
                sides[1].addFlag( flag2 );
            } else {
                return;
            }
        }
    }

    public final String toString() {
        return sides[0].name + " " + sides[0].hitCount + ":" + sides[1].hitCount + " " + sides[1].name;
    }

    public final void handleKey( byte direction ) {};

    public final void handleTouch( int angle , byte pitch, byte power ) {};

    public final void advance( long _delta ) {

    };

    public final void update(long millis)
    {

    }
}
