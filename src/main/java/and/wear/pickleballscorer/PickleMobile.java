/*
 * Runs a pickleball scorekeeping screen. Image buttons record which side won each rally, and
 * updateScoreDisplay applies side-out or rally scoring, moves the server's court side and checks
 * for a win by two. Before each rally is applied, captureState copies the score fields into
 * three-slot ring arrays; onUndo walks back through them with restoreState, limited by
 * ralliesSinceUndo and undosSinceRally. A game starts from the who-serves prompt when a point
 * button picks the first server; a win runs celebrate, which freezes input while the display
 * flashes, and then resetGame. Session totals of wins, losses and faults feed the toasts shown by
 * a long press on the info button.
 */
package and.wear.pickleballscorer;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.util.Calendar;

public class PickleMobile extends Activity {

	/**
	 * Holds the last formatted score text shown on the score button.
	 */
	private Spannable score;
    private Button scrDisp;

    private int yourScore;
    private int oppScore;
    /**
     * Either 1 or 2, the server's position on the serving team. It starts each game at 2, so the
     * first rally the server loses passes the serve at once.
     */
    private int serverNum;
    /**
     * Winner of the latest rally; null before the first rally of a game.
     */
    private Who whosePoint;
    private Who whoseServe;
    private enum Who {YOU, OPP};
    private enum Side {LEFT, RIGHT, NONE};
    /**
     * Court side the current server serves from; NONE between games.
     */
    private Side direction;

    /**
     * Target scores in the order the paddle button cycles through them. Indices 3 and 4 turn on
     * rally scoring, and the array runs parallel to gameToImageResource.
     */
    private int[] gameTo = {11, 9, 15, 15, 21};

    private int currentGameTo = gameTo[0];
    private int gameToIndex = 0;
    private boolean rallyScoring;
    
    /**
     * Colors cycled by celebrate; onCreate replaces all four entries with parsed palette colors.
     */
    private int[] colors = {Color.RED, Color.BLUE, Color.MAGENTA, Color.GREEN};

    /**
     * Three-slot ring of saved states indexed by lastStateNumber. Slot i of every prev array,
     * together with lastStateType[i], describes one state from before a rally.
     */
    private int[] prevYourScore = {0, 0, 0};
    private int[] prevOppScore = {0, 0, 0};
    private int[] prevServerNum = {0, 0, 0};
    private int[] prevCountMyFault = {0, 0, 0};
    private int[] prevCountOurFault = {0, 0, 0};
    
    private Who[] prevWhosePoint = {null, null, null};
    private Who[] prevWhoseServe = {null, null, null};
    private Side[] prevDirection = {Side.NONE, Side.NONE, Side.NONE};

    private ImageButton youS;
    private ImageButton oppS;
    private ImageButton myFault;
    private ImageButton undo;
    private ImageButton info;
    private ImageButton paddleB;
    private RelativeLayout backgrnd;

    private PackageInfo pInfo;

    /**
     * startTimeInSeconds counts seconds since midnight at onCreate. countOurFault grows on every
     * point given to the opponent through onOppS or onMyFault, so the report can compare own
     * faults to that total.
     */
    private int startTimeInSeconds, losses, wins, countMyFault, countOurFault;
    private enum StateType {empty, whoServes, score};
    /**
     * Palette colors from R.color in the order reflection returns them; the code reads them by
     * fixed index.
     */
    private int[] parsedColorNums;

    private int[] gameToImageResource = {R.drawable.paddle11s_45, R.drawable.paddle9s_45, R.drawable.paddle15s_45,
                                        R.drawable.paddle15rs_45, R.drawable.paddle21rs_45};
    /**
     * Type of each ring slot; empty marks a slot with nothing to undo.
     */
    private StateType[] lastStateType = {StateType.empty, StateType.empty, StateType.empty};
    /**
     * whoServes while waiting for the first server choice, score once rallies are being counted.
     */
    private StateType thisStateType = StateType.whoServes;

    /**
     * Ring index of the newest saved state. captureState advances it before writing, and
     * restoreState steps it back after reading.
     */
    private int lastStateNumber;
    private Calendar calendar;
    private Resources res;
    private MediaPlayer ySound, oSound;
    /**
     * Set by celebrate until its flash ends; onYouS, onOppS and onUndo return at once while it is
     * set.
     */
    private boolean frozen;                                  // this locks out keep pressing same button

                                   // following are used for undo policy enforcement

    private int ralliesSinceUndo;
    /**
     * ralliesSinceUndo is capped at 3, the number of ring slots. Undo is disabled once
     * undosSinceRally catches up with it.
     */
    private int undosSinceRally;
    /**
     * Set by a long press and cleared by a short press on the fault button before a game. It makes
     * blinkOnce(null) flash the score text instead of the fault button.
     */
    private boolean myFaultLongTouch;
    /*
		The paddle image on the left of the score display chooses
		the winning score (11, 9, 15, rally 15, rally 21).
		 
		The "you" image and the "opp" image adjacent to the
		score display control the point winner.
		
		The ball sound accompanies the "you" or "opp" image.
		
		The "info" image after the score display is an informational
		clock; long pushing it gives a session report.
		
		Long pushing the "score" display resets the game.
	 
 */ 
       
    // select which image and sound for when you make a point:
    private OnClickListener onYouS  = new OnClickListener() {
        // The info icon is reset before the frozen check, so this happens even during a
        // celebration. If the current ring slot is empty, no game is running: the press makes the
        // user first server at 0-0, server number 2, from the right, and saves that start as a
        // whoServes state so undoing it returns to the prompt. Otherwise the pre-rally state is
        // saved first and then the point is applied.
        public void onClick(View v) {
        	info.setImageResource(R.drawable.pbinfo);
            if(frozen) return;
            blinkOnce(Who.YOU);                     	// updates image & sound
            undosSinceRally = 0;
            // Each rally earns one more undo, up to the three saved slots.
            if(ralliesSinceUndo < 3) ralliesSinceUndo++;
            if(lastStateType[lastStateNumber] == StateType.empty) {
            	yourScore = 0;
            	oppScore = 0;
            	serverNum = 2;
                whoseServe = Who.YOU;
                direction = Side.RIGHT;
                whosePoint = null;
                thisStateType = StateType.whoServes;

                undo.setImageResource(R.drawable.undo_last);
                undo.setClickable(true);
            	// Format arguments are server score, receiver score, server number; you serve
            	// here, so your score leads.
            	score = new SpannableString(String.format(res.getString(R.string.score_line), yourScore, oppScore, serverNum));
            	scrDisp.setTextColor(parsedColorNums[6]);
                // Captured while thisStateType is still whoServes. It is switched to score just
                // after, so later captures record rally states.
                captureState();
                thisStateType = StateType.score;
                scrDisp.setText(score);
                setCorner(Side.RIGHT, Who.YOU);
            } else {
	            // Saving before updateScoreDisplay lets restoreState return exactly to the
	            // pre-rally score.
	            captureState();						// all state values saved here...
	           	whosePoint = Who.YOU;
	           	updateScoreDisplay(whosePoint);
            }
        }
    };

    // as above:
    private OnClickListener onOppS  = new OnClickListener() {
        // Mirrors onYouS, with the opponent as first server from the left and the opponent's score
        // first in the display.
        public void onClick(View v) {
            info.setImageResource(R.drawable.pbinfo);
            if(frozen) return;
           	blinkOnce(Who.OPP);
            undosSinceRally = 0;
            if(ralliesSinceUndo < 3) ralliesSinceUndo++;
            if(lastStateType[lastStateNumber] == StateType.empty) {
            	yourScore = 0;
            	oppScore = 0;
            	serverNum = 2;
                whoseServe = Who.OPP;
                direction = Side.LEFT;
                whosePoint = null;
                thisStateType = StateType.whoServes;
                
                undo.setImageResource(R.drawable.undo_last);
                undo.setClickable(true);
            	score = new SpannableString(String.format(res.getString(R.string.score_line), oppScore, yourScore, serverNum));
            	scrDisp.setTextColor(parsedColorNums[3]);
                captureState();
                thisStateType = StateType.score;
                scrDisp.setText(score);
                setCorner(Side.LEFT, Who.OPP);
            } else {
                captureState();						// all state values saved here...
	           	whosePoint = Who.OPP;
	           	updateScoreDisplay(whosePoint);
	           	// Every point the opponent wins also adds to countOurFault, the total that own
	           	// faults are reported against.
	           	countOurFault++;
            }
        }
    };
    
    private OnClickListener onPaddleB = new OnClickListener() {
        public void onClick(View v) {
        	// Example: index 4 advances to 5, which equals the length, so it wraps to 0 and the
        	// target becomes 11 with side-out scoring. The new target applies to the win check on
        	// the next point, even mid-game.
        	++gameToIndex;
        	if(gameToIndex == gameTo.length) gameToIndex = 0;
			currentGameTo = gameTo[gameToIndex];
        	paddleB.setImageResource(gameToImageResource[gameToIndex]);
			rallyScoring = gameToIndex == 3 || gameToIndex == 4;
        }
    };
    
    // if "long" touched, this resets the game and asks who serves:
    private OnLongClickListener onScoreLongTouch  = new OnLongClickListener() {
        public boolean onLongClick(View v) {
	        // resetGame clears the scores and the undo ring but keeps wins, losses and fault
	        // counts. Returning true consumes the long press, so no click follows.
	        resetGame();
        	scrDisp.setTextColor(parsedColorNums[14]);
	        scrDisp.setText(R.string.who_serves);
	        undo.setImageResource(R.drawable.undo_is_blank);
	        backgrnd.setBackgroundResource(R.drawable.pbc480);
        	return true;
        }
    };
    
    private OnClickListener onUndo = new OnClickListener() {
		public void onClick(View v) {
            if(frozen) return;
			// A whoServes slot is the game-start state, so undoing it returns to the prompt by
			// running the score display's long-press reset.
			if(lastStateType[lastStateNumber] == StateType.whoServes) scrDisp.performLongClick();
			else if(lastStateType[lastStateNumber] == StateType.score) {
				restoreState();
				// Example: two rallies since the last undo set ralliesSinceUndo to 2. The second
				// undo brings undosSinceRally to 2 and disables undo, so undos never outnumber
				// recorded rallies; a rally button press sets undosSinceRally back to 0.
				++undosSinceRally;
				if(undosSinceRally >= ralliesSinceUndo) {
					undosSinceRally = 0;
		            undo.setImageResource(R.drawable.undo_is_blank);
		            undo.setClickable(false);
		            ralliesSinceUndo = 0;
				}
			}
    	}
    };
    
    // gives an informational clock:
    private OnClickListener onInfo = new OnClickListener() {
        public void onClick(View v) {
        	calendar = Calendar.getInstance();
        	// Hours above 12 are reduced by 12, and minutes under 10 get a leading zero, so 14:05
        	// is shown as "2:05".
        	int hour = calendar.get(Calendar.HOUR_OF_DAY), minute = calendar.get(Calendar.MINUTE);
        	StringBuffer sB;
        	if(hour > 12) hour -= 12;
        	if(minute < 10) sB = new StringBuffer(hour + ":0" + minute);
        	else sB = new StringBuffer(hour + ":" + minute);
        	String timeIs = "" + sB;
        	twoLineCheers("time now:", timeIs);
 
        }
    };

    // gives a session status report:
    private OnLongClickListener onInfoLongClick = new OnLongClickListener() {
        public boolean onLongClick(View v) {
        	calendar = Calendar.getInstance();
            int h, m, s;

			h = calendar.get(Calendar.HOUR_OF_DAY);
			
        	m = calendar.get(Calendar.MINUTE);
        	s = calendar.get(Calendar.SECOND);
        	// Both this value and startTimeInSeconds are seconds since midnight.
        	int timeInSeconds = h * 3600 + m * 60 + s;
        	int seconds = timeInSeconds - startTimeInSeconds;
        	// Example: a start of 23:50:00 is 85800 and now 00:10:05 is 605. The difference,
        	// -85195, plus 86400 gives 1205, shown as 0:20:05.
        	if(seconds < 0) seconds += 24 * 3600;			// session crossed midnight
        	h = seconds/3600;
        	seconds -= h * 3600;
        	m = seconds / 60;
        	s = seconds - m * 60;
        	// Minutes and seconds are zero-padded case by case; hours are not padded.
        	StringBuffer sB;
        	if(m < 10 && s < 10) sB = new StringBuffer(h + ":0" + m + ":0" + s);
        	else {
        		if(m < 10) sB = new StringBuffer(h + ":0" + m + ":" + s);
        		else {
        			if(s < 10) sB = new StringBuffer(h + ":" + m + ":0" + s);
        			else sB = new StringBuffer(h + ":" + m + ":" + s);
        		}
        	}

        	String wL = wins + " - " + losses, 
        				faults = countMyFault + " - " + countOurFault, faultRatio = "";

        	// Own faults as a truncated percentage of all opponent points, so 3 of 12 gives 25%.
        	// With no opponent points the ratio stays empty and no division happens.
        	if(countOurFault != 0) {
        		int faultPct = (countMyFault*100)/countOurFault;
        		faults = countMyFault + " - " + countOurFault;
        		faultRatio = faultPct + "%";
        	}
        	String timeIs = "" + sB;

        	// Three long toasts are shown in turn: record, faults, then play time with battery
        	// level.
        	twoLineCheers("wins-losses:", wL);
        	threeLineCheers("my-tot faults:", faults, faultRatio);

            BatteryManager myBatteryManager = (BatteryManager)getSystemService(Context.BATTERY_SERVICE);
            // Battery capacity as a percentage; 0 when the battery service is unavailable.
            int batLevel = myBatteryManager == null ? 0 : myBatteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
            String batlevelString = "" + batLevel + "%";
        	batteryCheers("play time:", timeIs, batlevelString);
            return true;
        }
    };
    
    // to record the error of the user; the point goes to the opponent
    private OnClickListener onMyFault = new OnClickListener() {
        public void onClick(View v) {
        	// Before a game starts, a short press only clears both fault counters and blinks the
        	// fault button. myFaultLongTouch is cleared so the blink targets the button rather
        	// than the score text.
        	if(thisStateType == StateType.whoServes) {
        		countMyFault = countOurFault = 0;
        		myFaultLongTouch = false;
        		blinkOnce(null);
        		return;
        	}
    		// During a game a fault gives the rally to the opponent. It plays the opponent sound,
    		// goes through the same capture-then-update path as onOppS, and counts one own fault
    		// plus one opponent point.
    		blinkOnce(Who.OPP);
            undosSinceRally = 0;
            if(ralliesSinceUndo < 3) ralliesSinceUndo++;
            prevWhosePoint[lastStateNumber]  = whosePoint;
            whosePoint = Who.OPP;
            captureState();
            updateScoreDisplay(whosePoint);
            thisStateType = StateType.score;
        	countMyFault++;
        	countOurFault++;
        }
    };
    
    // before a game starts, this resets the fault counters and wins-losses
    private OnLongClickListener onMyFaultLong  = new OnLongClickListener() {
        public boolean onLongClick(View v) {
        	// Ignored mid-game, so session totals are only cleared between games. Returning true
        	// stops a click from also firing.
        	if(thisStateType != StateType.whoServes) return true;
        	myFaultLongTouch = true;
        	countMyFault = countOurFault = 0;
        	wins = losses = 0;
        	// With myFaultLongTouch set, blinkOnce(null) flashes the score text black and then
        	// white.
        	blinkOnce(null);
        	return true;
        }
    };

    // a smile: 
    private OnLongClickListener smile = new OnLongClickListener() {
        public boolean onLongClick(View v) {
    		// The "sunnyday" header makes twoLineCheers use its picture layout and show only this
    		// version line.
    		twoLineCheers("sunnyday", "app version:  " + pInfo.versionName);
                return true;
        }
    };

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pickle_mobile);
        
        // Session start in seconds since midnight, used by the play-time report.
        calendar = Calendar.getInstance();
        startTimeInSeconds = (calendar.get(Calendar.HOUR_OF_DAY) * 3600) +
        					(calendar.get(Calendar.MINUTE) * 60) +
        					 calendar.get(Calendar.SECOND);
        
        ySound = MediaPlayer.create(this, R.raw.xsound);
        oSound = MediaPlayer.create(this, R.raw.osound);
        // The version name only feeds the long-press message on the you button.
        try {
			pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			popUp("Informational:  No version name found.");
		}
        
        // The palette must be parsed before any text color is set below. Four palette entries then
        // replace colors for celebrate.
        getMyColors();
        colors[0] = parsedColorNums[6];
        colors[1] = parsedColorNums[2];
        colors[2] = parsedColorNums[3];
        colors[3] = parsedColorNums[5];

        backgrnd = (RelativeLayout ) findViewById(R.id.toptop);
        res = getResources();
        scrDisp = (Button) findViewById(R.id.text);
        scrDisp.setOnLongClickListener(onScoreLongTouch);
        scrDisp.setTextColor(parsedColorNums[14]);
        
        ImageView instruct = (ImageView) findViewById(R.id.instructions);
        instruct.setImageResource(R.drawable.instructions_image_nov18);
        instruct.setAdjustViewBounds(true);
        
        youS = (ImageButton) findViewById(R.id.yours);
        info = (ImageButton) findViewById(R.id.info);
        info.setOnClickListener(onInfo);
        info.setOnLongClickListener(onInfoLongClick);
        myFault = (ImageButton) findViewById(R.id.myfault);
        myFault.setOnClickListener(onMyFault);
        myFault.setOnLongClickListener(onMyFaultLong);
        
        youS.setOnLongClickListener(smile);
        youS.setOnClickListener(onYouS);
        oppS = (ImageButton) findViewById(R.id.opps);
        oppS.setOnClickListener(onOppS);
        paddleB = (ImageButton) findViewById(R.id.paddle);
        paddleB.setImageResource(gameToImageResource[gameToIndex]);
        paddleB.setOnClickListener(onPaddleB);
        
        undo = (ImageButton) findViewById(R.id.ud);
        undo.setImageResource(R.drawable.undo_is_blank);
        undo.setOnClickListener(onUndo);
        
        // Initial prompt. No ring slot is filled yet, so the first point-button press starts a
        // game.
        score = new SpannableString(res.getString(R.string.who_serves));
        scrDisp.setText(score);         // sets score display to default on start 
                
        // setup must run before tabs are added to a TabHost found by id; tab 0, the instructions,
        // is shown first.
        TabHost tabhost = (TabHost) findViewById(R.id.tabhost);

        tabhost.setup();

        TabSpec spec = tabhost.newTabSpec("tag1");
        spec.setContent(R.id.instructions);
        spec.setIndicator("Instructions");
        tabhost.addTab(spec);

        TabSpec spec2 = tabhost.newTabSpec("tag2");
        spec2.setContent(R.id.appl);
        spec2.setIndicator("Demo App");
        tabhost.addTab(spec2);

        tabhost.setCurrentTab(0);

}

	@Override
    protected void onDestroy() {
        // Both MediaPlayers hold native resources and are released when the activity is destroyed.
        ySound.release();
        oSound.release();
        super.onDestroy();
    }

	private void getMyColors() {									// see colors.xml file
        // Each declared field of R.color holds an int resource id. getString reads that color as
        // text, and Color.parseColor turns it into an ARGB int. A failure ends the loop, leaving
        // later entries at 0, and shows a toast.
        Field[] colorFields = R.color.class.getDeclaredFields();
        int nOfCount = colorFields.length;
        parsedColorNums = new int[nOfCount];
        
        try {
            for (int i = 0; i < nOfCount; i++) {
				parsedColorNums[i] = Color.parseColor(getString(colorFields[i].getInt(null)));
            }
		} catch (Exception e) {
			popUp("Exception caught onCreate:  " + e);
		}
		
	}

	private void updateScoreDisplay(Who whosePoint) {
    	// Each branch covers one pairing of rally winner and server. If the server wins, the
    	// server's score rises and the server changes sides. If the receiver wins against server
    	// 1, server 2 takes over; against server 2 it is a side-out, and the other team's server 1
    	// starts from its side. Under rally scoring the receiver also scores in those branches.
    	thisStateType = StateType.score;

		if(whosePoint == Who.YOU && whoseServe == Who.YOU) {	// your point serving
        	++yourScore;
        	score = new SpannableString(String.format(res.getString(R.string.score_line), yourScore, oppScore, serverNum));
        	scrDisp.setTextColor(parsedColorNums[6]);
        	scrDisp.setText(score);
        	flipLeftRight();
        } else if(whosePoint == Who.OPP && whoseServe == Who.OPP) {	// opponent point serving
        	++oppScore;
        	score = new SpannableString(String.format(res.getString(R.string.score_line), oppScore, yourScore, serverNum));
        	scrDisp.setTextColor(parsedColorNums[3]);
        	scrDisp.setText(score);
        	flipLeftRight();
        } else if(whosePoint == Who.YOU && whoseServe == Who.OPP && serverNum == 1) {
        	if(rallyScoring) ++yourScore;
        	serverNum = 2;
        	score = new SpannableString(String.format(res.getString(R.string.score_line), oppScore, yourScore, serverNum));
        	scrDisp.setTextColor(parsedColorNums[3]);
        	scrDisp.setText(score);
        	flipLeftRight();
        } else if(whosePoint == Who.YOU && whoseServe == Who.OPP && serverNum == 2) {
           	if(rallyScoring) ++yourScore;
           	whoseServe = Who.YOU;
        	serverNum = 1;
        	score = new SpannableString(String.format(res.getString(R.string.score_line), yourScore, oppScore, serverNum));
        	scrDisp.setTextColor(parsedColorNums[6]);
        	scrDisp.setText(score);
        	setNewSideServing();
        } else if(whosePoint == Who.OPP && whoseServe == Who.YOU && serverNum == 1) {
           	if(rallyScoring) ++oppScore;
        	serverNum = 2;
        	score = new SpannableString(String.format(res.getString(R.string.score_line), yourScore, oppScore, serverNum));
        	scrDisp.setTextColor(parsedColorNums[6]);
        	scrDisp.setText(score);
        	flipLeftRight();
        } else if(whosePoint == Who.OPP && whoseServe == Who.YOU && serverNum == 2) {
            if(rallyScoring) ++oppScore;
        	whoseServe = Who.OPP;
        	serverNum = 1;
        	score = new SpannableString(String.format(res.getString(R.string.score_line), oppScore, yourScore, serverNum));
        	scrDisp.setTextColor(parsedColorNums[3]);
        	scrDisp.setText(score);
        	setNewSideServing();
        }

        
        // A score must reach currentGameTo before winnerMaybe looks for a two-point lead. With a
        // target of 11, 11-10 keeps playing and 12-10 wins.
        if(yourScore > currentGameTo - 1 || oppScore > currentGameTo - 1) winnerMaybe();

	}

	/**
	 * A two-point lead counts the win or loss, starts the celebration (which first snapshots the
	 * displayed score), then clears the game. Without that lead nothing happens.
	 */
	private void winnerMaybe() {
		if(yourScore > oppScore + 1) {
			wins++;
			celebrate(Who.YOU);
			resetGame();
		} else if(oppScore > yourScore + 1) {
			losses++;
			celebrate(Who.OPP);
			resetGame();
		}
	}

	private void resetGame() {
    	// Wins, losses, fault totals and the game target survive a reset. setCorner with NONE only
    	// sets direction, leaving the background unchanged.
    	yourScore = 0;
    	oppScore = 0;
    	serverNum = 2;
        setCorner(Side.NONE, Who.YOU);
        thisStateType = StateType.whoServes;
        for(int i=0; i<lastStateType.length; i++) {
        	lastStateType[i] = StateType.empty;
        }
        // With index 0 and every slot empty, the next point-button press finds an empty slot and
        // starts a fresh game.
        undosSinceRally = 0;
        ralliesSinceUndo = 0;
        lastStateNumber = 0;
	}

	private void captureState() {
        // The index is advanced first, then written. It wraps from 2 to 0, so the oldest of three
        // states is overwritten.
        if(++lastStateNumber > 2) lastStateNumber = 0;
		prevYourScore[lastStateNumber] = yourScore;
		prevOppScore[lastStateNumber] = oppScore;
		prevServerNum[lastStateNumber] = serverNum;
		prevWhoseServe[lastStateNumber] = whoseServe;
        prevDirection[lastStateNumber] = direction;
		prevCountMyFault[lastStateNumber] = countMyFault;
		prevCountOurFault[lastStateNumber] = countOurFault;
		prevWhosePoint[lastStateNumber] = whosePoint;
		lastStateType[lastStateNumber] = thisStateType;

		// Undo is offered whenever the saved state is a real game state.
		if(thisStateType != StateType.empty) {
	        undo.setImageResource(R.drawable.undo_last);
	        undo.setClickable(true);
		} else {
			undo.setImageResource(R.drawable.undo_is_blank);
	        undo.setClickable(false);
		}
	}

	private void restoreState() {
		// Reads the newest save at the current index, then steps back one slot at the end.
		// Repeated undos therefore walk backward: from index 2 they read slot 2, then 1, then 0.
		yourScore = prevYourScore[lastStateNumber];
		oppScore = prevOppScore[lastStateNumber];
		serverNum = prevServerNum[lastStateNumber];
		whoseServe = prevWhoseServe[lastStateNumber];
		whosePoint = prevWhosePoint[lastStateNumber];
        thisStateType = lastStateType[lastStateNumber];
		direction = prevDirection[lastStateNumber];
		countMyFault = prevCountMyFault[lastStateNumber];
		countOurFault = prevCountOurFault[lastStateNumber];
		
		if(thisStateType == StateType.empty) {
			undo.setImageResource(R.drawable.undo_is_blank);
			undo.setClickable(false);
		}

        // setCorner also writes direction back and redraws the server's quadrant.
        setCorner(direction, whoseServe);

		// The serving side's score is formatted first, as everywhere else.
		if(whoseServe == Who.YOU){								// you serving
			score = new SpannableString(String.format(res.getString(R.string.score_line), yourScore, oppScore, serverNum));
        	scrDisp.setTextColor(parsedColorNums[6]);
        	scrDisp.setText(score);
        } else if(whoseServe == Who.OPP){						// opponent serving
			score = new SpannableString(String.format(res.getString(R.string.score_line), oppScore, yourScore, serverNum));
        	scrDisp.setTextColor(parsedColorNums[3]);
        	scrDisp.setText(score);
        } else {
        	popUp("whoseServe is null: " + whoseServe);
        }

        if(--lastStateNumber < 0) lastStateNumber = 2;
	}

	private void twoLineCheers(String head, String msg) {
	 	LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.toast_layout_2_lines,  (ViewGroup) findViewById(R.id.toast_layout_root));
		TextView text1;

		// "sunnyday" selects a picture background and a small single text line; any other header
		// gives a large heading over a larger message.
		if(head.compareTo("sunnyday") == 0){
			layout.setBackground(getDrawable(R.drawable.miker));
			text1 = (TextView) layout.findViewById(R.id.text1);
			text1.setTextSize(12);
			text1.setTypeface(Typeface.DEFAULT);
			text1.setTextColor(parsedColorNums[1]);
			text1.setText(msg);
		} else {
			text1 = (TextView) layout.findViewById(R.id.text1);
			text1.setTextSize(30);
			text1.setText(head);
			TextView text2 = (TextView) layout.findViewById(R.id.text2);
			text2.setTextSize(40);
			text2.setText(msg);
		}	

		// A custom-view toast is built with new Toast and setView.
		Toast toast = new Toast(this);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(layout);
		toast.show();
	}

	/**
	 * Same toast pattern with three lines at text sizes 30, 40 and 25.
	 */
	private void threeLineCheers(String head, String msg, String miscMsg) {
	 	LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.toast_layout_3_lines,  (ViewGroup) findViewById(R.id.toast_layout_root));
		TextView text1 = (TextView) layout.findViewById(R.id.text1), 
				text2 = (TextView) layout.findViewById(R.id.text2), 
				text3 = (TextView) layout.findViewById(R.id.text3);
		
		text1.setTextSize(30);
		text1.setText(head);
		text2.setTextSize(40);
		text2.setText(msg);
		text3.setTextSize(25);
		text3.setText(miscMsg);

		Toast toast = new Toast(this);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(layout);
		toast.show();
	}

	/**
	 * Same as threeLineCheers but inflates the battery layout.
	 */
	private void batteryCheers(String head, String msg, String miscMsg) {
	 	LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.toast_layout_with_battery,  (ViewGroup) findViewById(R.id.toast_layout_root));
		TextView text1 = (TextView) layout.findViewById(R.id.text1), 
				text2 = (TextView) layout.findViewById(R.id.text2), 
				text3 = (TextView) layout.findViewById(R.id.text3);

		text1.setTextSize(30);
		text1.setText(head);
		text2.setTextSize(40);
		text2.setText(msg);
		text3.setTextSize(25);
		text3.setText(miscMsg);

		Toast toast = new Toast(this);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(layout);
		toast.show();
	}

	/**
	 * Stores the side in direction, then picks the background for the serving quadrant. Side.NONE
	 * or a null server matches no branch and leaves the background as it is.
	 */
	private void setCorner(Side dir, Who whoServing) {
		direction = dir;
    	if(dir == Side.LEFT && whoServing == Who.OPP) backgrnd.setBackgroundResource(R.drawable.pbc480nw);	// opponent serves left
    	else if(dir == Side.RIGHT && whoServing == Who.OPP) backgrnd.setBackgroundResource(R.drawable.pbc480ne);	// opponent serves right
    	else if(dir == Side.LEFT && whoServing == Who.YOU) backgrnd.setBackgroundResource(R.drawable.pbc480sw);	// you serve left
    	else if(dir == Side.RIGHT && whoServing == Who.YOU) backgrnd.setBackgroundResource(R.drawable.pbc480se);	// you serve right
	}

	/**
	 * The same server keeps serving after winning a point but changes sides. NONE means no game is
	 * in progress and is reported in a toast.
	 */
	private void flipLeftRight() {
		if(direction == Side.RIGHT) setCorner(Side.LEFT, whoseServe);
		else if(direction == Side.LEFT) setCorner(Side.RIGHT, whoseServe);
		else popUp("Rats, where's the ball?  " + direction);
	}

	/**
	 * After a side-out your team starts from the right and the opponent from the left, matching
	 * the starting corners set by the point buttons.
	 */
	private void setNewSideServing() {
		if(whoseServe == Who.YOU) setCorner(Side.RIGHT, whoseServe);
		else setCorner(Side.LEFT, whoseServe);
	}

	private void blinkOnce(Who wSButton) {
		// Runs for one second with 500 ms ticks: onTick swaps in a blank image and onFinish
		// restores it, so the button blinks. A null argument selects the fault button, or the
		// score text when myFaultLongTouch is set.
		CountDownTimer startImage = new CountDownTimer(1000, 500) {
		     public void onTick(long millisUntilFinished) {
				if(wSButton == Who.YOU) {
					youS.setImageResource(R.drawable.blink_blank);
				} else if(wSButton == Who.OPP) {
					oppS.setImageResource(R.drawable.blink_blank);
				} else {
				    if(!myFaultLongTouch) myFault.setImageResource(R.drawable.blink_blank_myfault);
				    else scrDisp.setTextColor(Color.BLACK);
				}
		     }

		     public void onFinish() {
				if(wSButton == Who.YOU) {
					youS.setImageResource(R.drawable.youimage);
				} else if(wSButton == Who.OPP) {
					oppS.setImageResource(R.drawable.oppimage);
				} else {
					if(!myFaultLongTouch) myFault.setImageResource(R.drawable.pbmyfault);
				    else scrDisp.setTextColor(Color.WHITE);
				}
		     }
		};
		startImage.start();

		// YOU plays ySound; any other value, including null, plays oSound.
		if(wSButton == Who.YOU) ySound.start();
		else oSound.start();

	}

	private void celebrate(final Who winner) {

		int cycleTime = 500;
    	// While frozen, the point buttons and undo do nothing until onFinish; undo is disabled and
    	// the background is neutral during the celebration.
    	frozen = true;
        undo.setImageResource(R.drawable.undo_is_blank);
        undo.setClickable(false);
       	backgrnd.setBackgroundResource(R.drawable.pbc480);

       	undo.forceLayout();
       	backgrnd.forceLayout();

       	// Captured before winnerMaybe calls resetGame, so the flash can still show the final
       	// score.
       	final String startM = scrDisp.getText().toString();
       	// Runs 4000 ms with 500 ms ticks, alternating the final score and the winner message. idx
       	// becomes 1 on the first tick, so the score shows first, and the text color cycles through
       	// the four colors.
       	CountDownTimer flashText = new CountDownTimer((cycleTime*2) * 4, cycleTime) {
       		int idx = 0;
		     public void onTick(long millisUntilFinished) {
		    	scrDisp.setTextColor(colors[idx++%colors.length]);
		    	if(idx%2 == 0) {
		    		scrDisp.setText(R.string.game_winner);
		    		scrDisp.append(winner.toString());
		    	} else { 
			    	scrDisp.setText(startM);
		    	}
		     }

		     public void onFinish() {
					try {
						// wait() needs the timer's monitor
						synchronized (this) {
							// Holds the last frame for two cycles, 1000 ms, before restoring the
							// prompt.
							wait(cycleTime * 2);
						}
					} catch (InterruptedException e) {
						popUp("Rats, wait exception: " + e);
					}
                	scrDisp.setTextColor(parsedColorNums[14]);
                	// Returning to whoServes makes a short press on the fault button reset the
                	// counters again.
                	thisStateType = StateType.whoServes; 
                	scrDisp.setText(R.string.who_serves);
		    		frozen = false;
		     }
       	};
       	flashText.start();
	}

    /**
     * Long toast used for errors and notices.
     */
    private void popUp(String mess) {
            Toast.makeText(this, mess, Toast.LENGTH_LONG).show();
    }

}
