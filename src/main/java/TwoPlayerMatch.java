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

    public final void start() {
        Marker vec = new Marker();
        players[0].reset();
        players[1].reset();
        // Simulates whole exchanges until the base class reports the match finished, alternating
        // the attacking side.
        while( !isFinished() ) {
            // 1: Вычислить, куда полетит мяч
            Marker v = Physics.step( vec, players[0].position );
            players[0].addSample( v );
            // The ball is reset before every launch so the landing point comes from this shot
            // only.
            ball.reset();
            ball.launch( v.index, v.level, v.kind );
            int bx  = ball.getLandingX();
            int by  = ball.getLandingY();
            int bz  = ball.getLandingZ();

            // 2: Вычислить, какой мяч ударит наш игрок
            byte b = Resolver.resolve( bx, by, v.kind, players[1].role );
            players[1].addBall( b );
            // The flag goes to the shooter, recording whether the ball landed in the chosen zone.
            boolean flag = PlayerStats.isInZone( bx, by, bz, b );
            players[0].addFlag( flag );

            // The check repeats mid-exchange so the match can stop after half an exchange.
            if( !isFinished() ) {
                // 3: Вычислить, куда полетит мяч
                vec = Physics.step( v, players[1].position );
                players[1].addSample( vec );
                ball.reset();
                ball.launch( vec.index, vec.level, vec.kind );
                bx  = ball.getLandingX();
                by  = ball.getLandingY();
                bz  = ball.getLandingZ();

                // 4: Вычислить, какой мяч ударит соперник
                byte c = Resolver.resolve( bx, by, vec.kind, players[0].role );
                players[0].addBall( c );
                boolean flag2 = PlayerStats.isInZone( bx, by, bz, c );
                players[1].addFlag( flag2 );
            } else {
                return;
            }
        }
    }

    public final String toString() {
        return players[0].name + " " + players[0].hitCount + ":" + players[1].hitCount + " " + players[1].name;
    }

    public final void onEvent( byte evt ) {};

    public final void onKey( int _ikey , byte in, byte out ) {};

    public final void update( long _delta ) {

    };

    public final void finish(long millis)
    {

    }
}
