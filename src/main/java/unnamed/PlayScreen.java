/*
 * Runs a player sprite whose animation clip is chosen from an integer state and one of four
 * direction values (1, 2, 4, 8). Every state change made through setState updates the sprite, and
 * leaving state 2 starts moveTimer, the window that canRun reports. Clip ends come back through
 * clipEnded, which switches between states 0 and 6 using the invulnTimer check and closes speaking
 * sequences. In state 3, move drags the held stone first and setX/setY allow only one coordinate
 * for the current direction. paint offsets the drawing while the cooldown timer is in its second
 * half.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import org.lorrarix.micro.engine.Layout;
import org.lorrarix.micro.engine.Timer;
import org.lorrarix.micro.game.AnimationData;
import org.lorrarix.micro.game.Actor;
import org.lorrarix.micro.game.Animator;
import org.lorrarix.micro.game.Attachable;
import org.lorrarix.micro.game.Entity;
import org.lorrarix.micro.game.MobileObject;
import org.lorrarix.micro.game.Stage;

public final class PlayScreen extends MobileObject
  implements Attachable {
  
  private int speedLevel = 1;
  private boolean paused = false;

  public boolean visible = true;
  private AnimationData spriteSet;
  private RolePlayingCanvas parent;
  private int state;
  private int direction;
  private Stone stone;
  private Timer moveTimer;
  private Timer moveCooldownTimer;
  private Layout layout;
  private boolean speaking;
  private Timer invulnTimer;
  /**
   * Holds whether the current state is 6; setState writes it and isFinished reports it. It is
   * separate from the shouldRespawn() method below.
   */
  private boolean shouldRespawn;  
                
  public PlayScreen(AnimationData sprites, 
    RolePlayingCanvas parent, int x, int y) {
    super(sprites.clips[0], x, y);
    this.parent = parent;
    spriteSet = AnimationData.copy(sprites);

    // Registering on clips 0 to 3, the idle and state-6 clips chosen by updateSprite, sends their
    // ends to clipEnded.
    spriteSet.clips[2].setListener(this);
    spriteSet.clips[3].setListener(this);
    spriteSet.clips[1].setListener(this);
    spriteSet.clips[0].setListener(this);
    spriteSet.clips[2].setListener(this);
    spriteSet.clips[3].setListener(this);
    spriteSet.clips[1].setListener(this);
    spriteSet.clips[0].setListener(this);

    layout = Layout.getInstance();

    invulnTimer = new Timer(10000L);
    
    moveTimer = new Timer(Share.cfgDoubleTapTime);
    moveTimer.stop();
    
    // Cooldown lasts two layout intervals
    moveCooldownTimer = new Timer(layout.getInterval() << 1);
    // Starting then stopping leaves the cooldown idle until startCooldown restarts it.
    moveCooldownTimer.start();
    moveCooldownTimer.stop();
    
    setDirection(2);
    setState(0, false, true);
  }

  /**
   * Returns true only when the parent is not busy and the timer reports zero elapsed. An expired
   * timer is reset, restarted and answered with false, so one call never both sees expiry and
   * returns true.
   */
  private boolean shouldRespawn() {
    if(!parent.isBusy()) {
      if(invulnTimer.isExpired()) {
        invulnTimer.reset();
        invulnTimer.start();
        return false;
      }
      if(invulnTimer.getElapsed() == 0) {
        invulnTimer.reset();
        return true;
      }
    }
    return false;  
  }

  // Also called from the constructor.
  public final void setDirection(int direction) {
    // Ignores a repeat of the current direction, any value outside 1, 2, 4 and 8, and any change
    // while in states 3, 4 or 5; only an accepted change reselects the sprite.
    if (this.direction != direction &&
        state != 4 && state != 5 &&
        state != 3) {
      switch (direction) {
        case 1:
        case 2:
        case 4:
        case 8:
          this.direction = direction;
          updateSprite();
          break;
      }
    }
  }

  public final int getDirection() {
    return direction;
  }

  public final synchronized boolean setState(int newState,
    boolean force, boolean force_for_invalid_state) {
    // State -1 is left only when force_for_invalid_state is set. Re-entering the same state is
    // refused unless force is set, which lets a caller restart the current clip.
    if (state == -1 && !force_for_invalid_state) {
      return false;
    }
    if (!force && state == newState) {
      return false;
    }

    // The switch tests the old state, so moveTimer restarts on every exit from state 2. For
    // example, going from 2 to 0 makes canRun true until cfgDoubleTapTime runs out.
    switch(state) {
      case 2:
        moveTimer.reset();
        moveTimer.start();
        break;
    }

    shouldRespawn = (newState == 6);
    state = newState;
    updateSprite();
    
    return true;
  }

  public final void releaseStone() {
    stone = null;
  }

  /**
   * Lets go of the stone and stands, out of push state 3 (the trade's answer ends a push so).
   */
  public final void close() {
    releaseStone();
    setState(0, false, false);
  }

  /**
   * Takes hold of a stone, to push it in state 3 or to carry it.
   */
  public final void setStone(Stone stone) {
    this.stone = stone;
  }

  public final Stone getStone() {
    return stone;
  }

  /**
   * True while the double-tap window (cfgDoubleTapTime) opened by the end of a walk still runs.
   */
  public final boolean canRun() {
    return moveTimer.isRunning() && moveTimer.getRemaining() > 0;
  }

  public final int getState() {
    return state;
  }

  public final boolean isRunning() {
    return true; 
  }

  final int getSpriteOffset() {
    // Added to the paused-idle bases 9 to 12 and the state-2 bases 13 to 16, which puts those
    // clips at indices 17 to 24.
    return 8;
  }

  // Picks the animation for the current direction and state;
  // also called from the constructor.
  private void updateSprite() {
    // Example: direction 4 in state 2 gives clip 15 + 8 = 23; direction 8 while idle and not
    // paused gives clip 0.
    switch (direction) {
      case 1:
        switch (state) {
          case 6:
            setAnimator(spriteSet.clips[2]);
            break;
          case 0:
            if (isPaused()) {
              setAnimator(spriteSet.clips[9 + getSpriteOffset()]);
            }
            else {
              setAnimator(spriteSet.clips[2]);
            }
            break;
          case 2:
            setAnimator(spriteSet.clips[13 + getSpriteOffset()]);
            break;
          case 1:
            setAnimator(spriteSet.clips[6]);
            break;
          // Any other state, such as -1, 3, 4 or 5, keeps the current animator and skips the frame
          // reset below.
          default:
            return;
        }
        break;
      case 2:
        switch (state) {
          case 6:
            setAnimator(spriteSet.clips[3]);
            break;
          case 0:
            if (isPaused()) {
              setAnimator(spriteSet.clips[10 + getSpriteOffset()]);
            }
            else {
              setAnimator(spriteSet.clips[3]);
            }
            break;
          case 2:
            setAnimator(spriteSet.clips[14 + getSpriteOffset()]);
            break;
          case 1:
            setAnimator(spriteSet.clips[7]);
            break;
          default:
            return;
        }
        break;
      case 4:
        switch (state) {
          case 6:
            setAnimator(spriteSet.clips[1]);
            break;
          case 0:
            if (isPaused()) {
              setAnimator(spriteSet.clips[11 + getSpriteOffset()]);
            } else {
              setAnimator(spriteSet.clips[1]);
            }
            break;
          case 2:
              setAnimator(spriteSet.clips[15 + getSpriteOffset()]);
            break;
          case 1:
            setAnimator(spriteSet.clips[5]);
            break;
          default:
            return;
        }
        break;
      case 8:
        switch (state) {
          case 6:
            setAnimator(spriteSet.clips[0]);
            break;
          case 0:
            if (isPaused()) {
              setAnimator(spriteSet.clips[12 + getSpriteOffset()]);
            } else {
              setAnimator(spriteSet.clips[0]);
            }
            break;
          case 2:
            setAnimator(spriteSet.clips[16 + getSpriteOffset()]);
            break;
          case 1:
            setAnimator(spriteSet.clips[4]);
            break;
          default:
            return;
        }
        break;
      default:
        return;
    }
    // Reached only after a clip was set, so a newly chosen animation always starts from its first
    // frame.
    getAnimator().setFrame(0);
  }
  
  public final void startCooldown() {
    // A cooldown already running is not restarted; only an idle or ended timer is reset and
    // started.
    if (!moveCooldownTimer.isRunning() || moveCooldownTimer.isExpired()) {
      moveCooldownTimer.reset();
      moveCooldownTimer.start();
    }
  }

  public final void startSequence(String seq) {
    if (state != 4 &&
      state != 5) {
      // Refused in states 4 and 5; the speaking flag makes clipEnded force a return to state 0
      // when this clip ends.
      speaking = true;
      Animator toSet;
      (toSet = spriteSet.findClip(seq)).setFrame(0);
      // A clip found by name may not be one of the four registered in the constructor, so the
      // listener is attached here to get its end event.
      toSet.setListener(this);
      setAnimator(toSet);
    }
  }

  public final void playSequence(String seq, int direction) {
    Animator toSet;
    (toSet = spriteSet.findClip(seq)).setFrame(0);
    toSet.setMode(direction);
    setAnimator(toSet);
    // Assigned directly, bypassing setState, so moveTimer and the sprite stay unchanged.
    // Afterwards only calls with force_for_invalid_state can change the state; close() cannot.
    state = -1;
  }

  public final boolean isHeroReady() {
    if (stone != null &&
        stone.isFacingRight()) {
      return true;
    }
    return false;
  } 

  public final boolean hasMessage() {
    return speaking;
  }

  public final boolean isInside(int x, int y, int w, int h) {
    int thisX = getX();
    int thisY = getY();
    // Both edges are inclusive: with x = 10 and w = 5, positions 10 through 15 count as inside.
    return (thisX >= x && thisX <= x + w) &&
      (thisY >= y && thisY <= y + h);
  }

  public final void setPosition(int x, int y) {
    // Calls the superclass setters directly, so the state-3 axis lock in setX and setY does not
    // apply here.
    super.setX(x);
    super.setY(y);
  }

  public final void setX(int x) {
    // In state 3, x changes only for direction 4 or 8, and y only for direction 1 or 2.
    if (state != 3 ||
      (direction == 4 ||
        direction == 8)) {
      super.setX(x);
    }
  }
  
  public final void setY(int y) {
    if (state != 3 ||
      (direction == 1 ||
      direction == 2)) {
      super.setY(y);
    }
  }

  public final boolean isBlockedBy(Actor entity) {
    if (entity instanceof Stone) {
      return true;
    }
    if (entity instanceof Entity) {
      if (entity == Entity.current) {
        return true;
      }
    }
    return false;
  }

  public final boolean ignores(Actor entity) {
    if (entity instanceof Stone) {
      return true;
    }
    return false;
  }

  public final boolean move(Stage stage, int direction, int distance,
    int maxSlide, int slideSpeed, boolean skipTiles,
    boolean skipEntities, boolean skipCallbacks) {
    // State 3 moves the stone first and notifies the parent, so it must not have been released by
    // then.
    if (state == 3) {
      // The stone always gets skipCallbacks = true, whatever the caller passed. The parent is
      // notified before the player itself moves.
      stone.move(stage, direction, distance, maxSlide,
        slideSpeed, skipTiles, skipEntities, true);
      parent.notifySquirrels(stone);
    }
    
    return super.move(stage, direction, distance,
      maxSlide, slideSpeed, skipTiles, skipEntities,
      skipCallbacks);
  }

  public final void paint(Graphics dest, int cameraX,
    int cameraY, int tileWidth, int tileHeight,
    int tileMapWidth, int tileMapHeight) {
    // Shift up by 3 pixels during the second half of the cooldown
    super.paint(dest, cameraX,
      (moveCooldownTimer.getElapsed() >= moveCooldownTimer.getDuration() >> 1 && !moveCooldownTimer.isExpired()) ?
      cameraY - 3 : cameraY, 
      
      tileWidth, tileHeight,
      tileMapWidth, tileMapHeight);
  }

  public final boolean isFinished() {
    // True exactly while the state set through setState is 6.
    return shouldRespawn;
  }

  public final void clipEnded(Animator source) {
    // The shouldRespawn() check runs on every clip end in state 0, including the end of a speaking
    // clip. It can therefore move the player into state 6 before the speaking branch is reached.
    if (state == 0 && shouldRespawn()) {
      shouldRespawn = true;
      setState(6, false, true);
    }
    else if(state == 6) {
      // Stopping invulnTimer when state 6 ends feeds back into the next shouldRespawn() check.
      invulnTimer.reset();
      invulnTimer.stop();
      shouldRespawn = false;
      setState(0, false, true);
    }
    else if (speaking) {
      shouldRespawn = false;
      speaking = false;
      // Forced, because a speaking clip is played while the state is usually still 0; without
      // force the idle clip would not be restored.
      setState(0, true, true);
    }
    else {
      shouldRespawn = false;
    }
  }

  public final void detach(Animator source) {
    // Detaching needs no cleanup here.
    ;
  }

  public final int getSpeedLevel() {
    return speedLevel;
  }

  public final void setSpeedLevel(int level) {
    speedLevel = level;
  }

  public final boolean isPaused() {
    return paused;
  }

  public final void setPaused(boolean paused) {
    // The sprite is not reselected here, so the paused idle clip appears only on the next
    // updateSprite call, for example from a direction or state change.
    this.paused = paused;
  }

} // class PlayScreen
