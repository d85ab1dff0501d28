/**
 * Игровая сцена - цикл для двух симулированных игроков.
 */
public final class TwoPlayerMatch extends BaseGame {

    /**
     * One trajectory reused for every simulated shot; it is reset before each launch so the
     * landing values belong to that shot.
     */
    private BallTrajectory ball = new BallTrajectory( null, 1000 );

    public TwoPlayerMatch(
            String      _name,
            PlayerStats    _home,
            PlayerStats    _away,
            boolean     _extraRounds
    ) {
        // Вызываем конструктор предка
        super( _name, _home, _away, _extraRounds );
        ball.reset();
    }

    public final void begin() {
        Marker awayShot = new Marker();
        sides[0].reset();
        sides[1].reset();
        // Runs the whole series at once without drawing. Each pass is one home shot against the
        // away keeper, then, unless the match is already decided, one away shot against the home
        // keeper.
        while( !isDecided() ) {
            // 1: Вычислить, куда полетит мяч
            Marker homeShot = Physics.generateShot( awayShot, sides[0].attackRating );
            sides[0].addSample( homeShot );
            ball.reset();
            ball.launch( homeShot.angle, homeShot.pitch, homeShot.power );
            int landingX  = ball.getLandingX();
            int landingY  = ball.getLandingY();
            int landingZ  = ball.getLandingZ();

            // 2: Вычислить, какой мяч ударит наш игрок
            byte awayDive = Resolver.rollDirection( landingX, landingY, homeShot.power, sides[1].defenseRating );
            // Shots are stored with addSample and dives with addDive, one per shot in order;
            // AimedShotState reads such entries back with getSample and getDive by series index.
            sides[1].addDive( awayDive );
            // The home shot is judged against the away keeper's dive, and the result is recorded
            // before isDecided is checked again.
            sides[0].addGoal( PlayerStats.isGoal( landingX, landingY, landingZ, awayDive ) );

            if( !isDecided() ) {
                // 3: Вычислить, куда полетит мяч
                awayShot = Physics.generateShot( homeShot, sides[1].attackRating );
                sides[1].addSample( awayShot );
                ball.reset();
                ball.launch( awayShot.angle, awayShot.pitch, awayShot.power );
                landingX  = ball.getLandingX();
                landingY  = ball.getLandingY();
                landingZ  = ball.getLandingZ();

                // 4: Вычислить, какой мяч ударит соперник
                byte homeDive = Resolver.rollDirection( landingX, landingY, awayShot.power, sides[0].defenseRating );
                sides[0].addDive( homeDive );
                sides[1].addGoal( PlayerStats.isGoal( landingX, landingY, landingZ, homeDive ) );
            } else {
                return;
            }
        }
    }

    /**
     * Formats the score as name, home:away, name, for example "A 3:2 B".
     */
    public final String toString() {
        return sides[0].name + " " + sides[0].goals + ":" + sides[1].goals + " " + sides[1].name;
    }

    public final void handleKey( byte direction ) {};

    public final void handleTouch( int angle , byte pitch, byte power ) {};

    public final void advance( long _delta ) {

    };

    public final void update(long millis)
    {

    }
}
