/*
 * Moves an actor a whole number of pixels along one axis and resolves collisions with a Stage's
 * tile hit boxes and with other actors' hit boxes. It can also slide the actor sideways around a
 * corner and report the boxes it touched to its HitListener. move locks the object and hands off
 * to moveEntity, which sweeps the sprite's hit boxes from start to target and pulls the target
 * back to the nearest blocking edge. When the direct move is fully blocked, moveEntity asks
 * probeDistance for a sideways gap, then runs scripts for the hit boxes and hurt boxes it touched.
 * The two scratch arrays gather boxes during one call and are emptied, with their owner links
 * cleared, before the call returns.
 */
package org.lorrarix.micro.game;

import org.lorrarix.micro.util.GameUtil;

public class MobileObject extends Actor
{
	/**
	 * Scratch list of the boxes that stopped the current move and whose scripts will run; it holds
	 * the stage's and other sprites' own HitBox objects, grows by 50 when full, and is emptied at
	 * the end of each move.
	 */
	private HitBox[]	collisions	= new HitBox[20];
	/**
	 * Scratch list that probeDistance fills with the boxes inside a probed slide area; tile
	 * entries are the stage's own boxes, while actor entries are fresh copies in stage
	 * coordinates. It grows by 30 and is emptied together with collisions.
	 */
	private HitBox[]	obstacles	= new HitBox[20];

	public MobileObject(Animator animator, int x, int y)
	{
		super(animator, x, y);
	}

	/**
	 * Synchronized on this object, so two moves of the same object cannot use its scratch arrays
	 * at the same time; returns true only if the position ended up different.
	 */
	public synchronized boolean move(Stage map, int direction, int distance, int maxSlide, int slideSpeed, boolean skipTiles, boolean skipEntities, boolean skipCallbacks)
	{
		return moveEntity(this, map, direction, distance, maxSlide, slideSpeed, skipTiles, skipEntities, skipCallbacks);
	}

	/**
	 * Moves one step along an axis and returns true only if the position changed. Passing true for
	 * skipTiles or skipEntities skips that kind of collision test, and skipCallbacks true means no
	 * listener callbacks. Directions are 1 up, 2 down, 4 left, 8 right, and any other value
	 * returns false without moving.
	 */
	private static boolean moveEntity(MobileObject moved, Stage map, int direction, int distance, int maxSlide, int slideSpeed, boolean skipTiles, boolean skipEntities, boolean skipCallbacks)
	{
		if (distance <= 0)
		{
			return false;
		}
		HitListener listener;
		// With no listener nothing could receive callbacks, so reporting is turned off. This
		// guarantees the listener is non-null in every runScript call below.
		if ((listener = moved.getListener()) == null)
		{
			skipCallbacks = true;
		}
		// Negative slide limits act as 0, which turns sliding off (maxSlide) or makes a slide move
		// nothing (slideSpeed).
		if (maxSlide < 0)
		{
			maxSlide = 0;
		}
		if (slideSpeed < 0)
		{
			slideSpeed = 0;
		}
		Animator mAnimator;
		// Without an animator there is no sprite to test, so the object stays where it is and
		// false is returned.
		if ((mAnimator = moved.getAnimator()) != null)
		{
			Sprite mSprite = mAnimator.currentSprite();
			int mX = moved.getX(), mY = moved.getY();
			int tX = mX, tY = mY;
			switch (direction)
			{
			case 1: // up
				tY -= distance;
				break;
			case 2: // down
				tY += distance;
				break;
			case 4: // left
				tX -= distance;
				break;
			case 8: // right
				tX += distance;
				break;
			default:
				return false;
			}
			// Since distance is positive, this shortcut always changes the position, so returning
			// true agrees with the final test at the end.
			if (map == null || mSprite == null || mSprite.hitBoxCount() == 0 || (skipTiles && skipEntities && skipCallbacks))
			{
				// no boxes or no map or no possible collisions so just move
				// the object as desired.
				moved.setX(tX);
				moved.setY(tY);
				return true;
			}
			// Counts the entries in collisions. It goes back to 0 whenever a nearer stop is found,
			// because boxes recorded for a farther stop are never reached; entries past the count
			// stay in the array until the cleanup at the end.
			int lastCollisionCount = 0;
			Entity entity;
			if (!skipTiles || !skipEntities)
			{
				// has collision detection:
				int extendX = Math.min(tX, mX), extendY = Math.min(tY, mY), extendWidth = Math.abs(tX - mX), extendHeight = Math.abs(tY - mY);
				for (int i = 0, l = mSprite.hitBoxCount(); i < l; i++)
				{
					// make a bounding box around the original and desired
					// positions:
					HitBox boundingRectangle = mSprite.getHitBox(i);
					int b_x = extendX + boundingRectangle.x, b_y = extendY + boundingRectangle.y, b_w = boundingRectangle.width + extendWidth, b_h = boundingRectangle.height + extendHeight;
					// test tiles:
					if (!skipTiles)
					{
						for (int j = 0, l1 = map.hitBoxCount(); j < l1; j++)
						{
							HitBox tilesBox = map.getHitBox(j);
							if (GameUtil.overlaps(b_x, b_w, tilesBox.x, tilesBox.width) && GameUtil.overlaps(b_y, b_h, tilesBox.y, tilesBox.height))
							{
								// collision detected:
								boolean validFix = true;
								switch (direction)
								{
								case 1:
									// Up: the stop puts the sprite box top one pixel past tile y +
									// height. Example: tile y 90 and height 8 with sprite box
									// offset 2 give 97, so target 95 is pulled back to 97, a move
									// of 3 instead of 5. A value equal to tY means another box at
									// the same stop and is also recorded; a smaller value lies
									// beyond the stop and is not recorded.
									int fixMoveY = tilesBox.y + tilesBox.height + 1 - boundingRectangle.y;
									if (fixMoveY > tY)
									{
										tY = fixMoveY;
										lastCollisionCount = 0;
									}
									else if (fixMoveY != tY) validFix = false;
									break;
								case 2:
									// Down mirrors up: the sprite box bottom stops one pixel
									// before the tile top.
									fixMoveY = tilesBox.y - 1 - boundingRectangle.height - boundingRectangle.y;
									if (fixMoveY < tY)
									{
										tY = fixMoveY;
										lastCollisionCount = 0;
									}
									else if (fixMoveY != tY) validFix = false;
									break;
								case 4:
									// Left and right mirror up and down on the x axis.
									int fixMoveX = tilesBox.x + tilesBox.width + 1 - boundingRectangle.x;
									if (fixMoveX > tX)
									{
										tX = fixMoveX;
										lastCollisionCount = 0;
									}
									else if (fixMoveX != tX) validFix = false;
									break;
								case 8:
									fixMoveX = tilesBox.x - 1 - boundingRectangle.width - boundingRectangle.x;
									if (fixMoveX < tX)
									{
										tX = fixMoveX;
										lastCollisionCount = 0;
									}
									else if (fixMoveX != tX) validFix = false;
									break;
								}
								if (validFix && !skipCallbacks)
								{
									// owner tags the box as the stage's, so its script later
									// receives the map; it is set on the stage's own box and
									// cleared again at the end.
									tilesBox.owner = map;
									moved.collisions[lastCollisionCount++] = tilesBox;
									// The array grows as soon as it fills, so the next store
									// always has a free slot.
									if (lastCollisionCount == moved.collisions.length)
									{
										HitBox[] more = new HitBox[moved.collisions.length + 50];
										for (int k = 0; k < moved.collisions.length; k++)
										{
											more[k] = moved.collisions[k];
										}
										moved.collisions = more;
									}
								}
							}
						}
					}
					if (!skipEntities)
					{
						for (int j = 0, l1 = map.entityCount(); j < l1; j++)
						{
							// Only other actors with a current sprite take part, and any actor
							// whose isBlockedBy(moved) is true is passed over entirely.
							if ((entity = map.getEntity(j)) != moved && entity instanceof Actor)
							{
								Actor eActor = (Actor) entity;
								Animator eAnimator;
								Sprite eSprite;
								if ((eAnimator = eActor.getAnimator()) != null && (eSprite = eAnimator.currentSprite()) != null && !eActor.isBlockedBy(moved))
								{
									for (int k = 0, l2 = eSprite.hitBoxCount(); k < l2; k++)
									{
										HitBox entityBox = eSprite.getHitBox(k);
										// Entity boxes are relative to the entity, so its position
										// is added before testing; the fixes below add it the same
										// way.
										if (GameUtil.overlaps(b_x, b_w, entity.getX() + entityBox.x, entityBox.width) && GameUtil.overlaps(b_y, b_h, entity.getY() + entityBox.y, entityBox.height))
										{
											// collision detected:
											boolean validFix = true;
											switch (direction)
											{
											case 1:
												int fixMoveY = entity.getY() + entityBox.y + entityBox.height + 1 - boundingRectangle.y;
												if (fixMoveY > tY)
												{
													tY = fixMoveY;
													lastCollisionCount = 0;
												}
												else if (fixMoveY != tY) validFix = false;
												break;
											case 2:
												fixMoveY = entity.getY() + entityBox.y - 1 - boundingRectangle.height - boundingRectangle.y;
												if (fixMoveY < tY)
												{
													tY = fixMoveY;
													lastCollisionCount = 0;
												}
												else if (fixMoveY != tY) validFix = false;
												break;
											case 4:
												int fixMoveX = entity.getX() + entityBox.x + entityBox.width + 1 - boundingRectangle.x;
												if (fixMoveX > tX)
												{
													tX = fixMoveX;
													lastCollisionCount = 0;
												}
												else if (fixMoveX != tX) validFix = false;
												break;
											case 8:
												fixMoveX = entity.getX() + entityBox.x - 1 - boundingRectangle.width - boundingRectangle.x;
												if (fixMoveX < tX)
												{
													tX = fixMoveX;
													lastCollisionCount = 0;
												}
												else if (fixMoveX != tX) validFix = false;
												break;
											}
											// A pushable actor still stops the move but is not
											// recorded, so its script is not run from this list.
											if (validFix && !skipCallbacks && !eActor.canBePushedBy(moved))
											{
												entityBox.owner = entity;
												moved.collisions[lastCollisionCount++] = entityBox;
												if (lastCollisionCount == moved.collisions.length)
												{
													HitBox[] more = new HitBox[moved.collisions.length + 50];
													for (int m = 0; m < moved.collisions.length; m++)
													{
														more[m] = moved.collisions[m];
													}
													moved.collisions = more;
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
			boolean moveChanged;
			// A slide is tried only when the fixes put the object back exactly at its start, that
			// is, when the direct move gained nothing.
			if ((moveChanged = !(mX == tX && mY == tY)) == false && maxSlide > 0 && (!skipTiles || !skipEntities))
			{
				// the original move fails but we have a slide first and
				// second vector:
				switch (direction)
				{
				case 1:
				case 2:
					// Each probe returns how far the object could shift sideways to get past the
					// blocker, or 0. The shorter positive side wins, ties go right, and the shift
					// is capped by slideSpeed per call: left 3, right 6 and speed 2 give tX - 2.
					int slideLeft = probeDistance(moved, map, mSprite, direction, 4, maxSlide, skipTiles, skipEntities, mX, mY), slideRight = probeDistance(moved, map, mSprite, direction, 8, maxSlide, skipTiles, skipEntities, mX, mY);
					if (slideLeft > 0)
					{
						if (slideRight > 0)
						{
							if (slideLeft < slideRight)
							{
								tX -= Math.min(slideSpeed, slideLeft);
							}
							else
							{
								tX += Math.min(slideSpeed, slideRight);
							}
						}
						else
						{
							tX -= Math.min(slideSpeed, slideLeft);
						}
					}
					else
					{
						if (slideRight > 0)
						{
							tX += Math.min(slideSpeed, slideRight);
						}
					}
					break;
				case 4:
				case 8:
					// The same choice on the y axis for horizontal moves, with ties going down.
					int slideUp = probeDistance(moved, map, mSprite, direction, 1, maxSlide, skipTiles, skipEntities, mX, mY), slideDown = probeDistance(moved, map, mSprite, direction, 2, maxSlide, skipTiles, skipEntities, mX, mY);
					if (slideUp > 0)
					{
						if (slideDown > 0)
						{
							if (slideUp < slideDown)
							{
								tY -= Math.min(slideSpeed, slideUp);
							}
							else
							{
								tY += Math.min(slideSpeed, slideDown);
							}
						}
						else
						{
							tY -= Math.min(slideSpeed, slideUp);
						}
					}
					else
					{
						if (slideDown > 0)
						{
							tY += Math.min(slideSpeed, slideDown);
						}
					}
					break;
				}
			}
			// The position is set before any script runs, so the scripts see the object at its
			// final place.
			moved.setX(tX);
			moved.setY(tY);
			if (!skipCallbacks)
			{
				if (!skipTiles || !skipEntities)
				{
					int extendX, extendY, extendWidth, extendHeight;
					// Reached only after a slide. The collisions list from the blocked direct move
					// is not used here; boxes come from a fresh sweep instead, which also reports
					// pushable actors' boxes.
					if (!moveChanged && (mX != tX || mY != tY))
					{
						// the direct move was blocked and only the slide
						// moved the object: repeat the tests one pixel
						// further in the original direction to report the
						// boxes being touched:
						switch (direction)
						{
						case 1:
							tY--;
							break;
						case 2:
							tY++;
							break;
						case 4:
							tX--;
							break;
						case 8:
							tX++;
							break;
						default:
							return false;
						}
						extendX = Math.min(tX, mX);
						extendY = Math.min(tY, mY);
						extendWidth = Math.abs(tX - mX);
						extendHeight = Math.abs(tY - mY);
						for (int i = 0, l = mSprite.hitBoxCount(); i < l; i++)
						{
							HitBox boundingRectangle = mSprite.getHitBox(i);
							int b_x = extendX + boundingRectangle.x, b_y = extendY + boundingRectangle.y, b_w = boundingRectangle.width + extendWidth, b_h = boundingRectangle.height + extendHeight;
							if (!skipTiles)
							{
								for (int j = 0, l1 = map.hitBoxCount(); j < l1; j++)
								{
									HitBox tilesBox = map.getHitBox(j);
									// Only boxes that carry userData have a script to run; tile
									// scripts receive the map and entity scripts receive the
									// entity.
									if (GameUtil.overlaps(b_x, b_w, tilesBox.x, tilesBox.width) && GameUtil.overlaps(b_y, b_h, tilesBox.y, tilesBox.height) && tilesBox.userData != null)
									{
										// collision detected:
										listener.runScript(tilesBox.userData, map);
									}
								}
							}
							if (!skipEntities)
							{
								for (int j = 0, l1 = map.entityCount(); j < l1; j++)
								{
									if ((entity = map.getEntity(j)) != moved && entity instanceof Actor)
									{
										Actor eActor = (Actor) entity;
										Animator eAnimator;
										Sprite eSprite;
										if ((eAnimator = eActor.getAnimator()) != null && (eSprite = eAnimator.currentSprite()) != null && !eActor.isBlockedBy(moved))
										{
											for (int k = 0, l2 = eSprite.hitBoxCount(); k < l2; k++)
											{
												HitBox entityBox = eSprite.getHitBox(k);
												if (GameUtil.overlaps(b_x, b_w, entity.getX() + entityBox.x, entityBox.width) && GameUtil.overlaps(b_y, b_h, entity.getY() + entityBox.y, entityBox.height) && entityBox.userData != null)
												{
													// collision detected:
													listener.runScript(entityBox.userData, entity);
												}
											}
										}
									}
								}
							}
						}
					}
					else
					{
						// Covers a plain or shortened move and a fully blocked move with no slide:
						// only boxes at the final stop are still counted in the list.
						for (int i = 0; i < lastCollisionCount; i++)
						{
							if (moved.collisions[i].userData != null)
							{
								listener.runScript(moved.collisions[i].userData, moved.collisions[i].owner);
							}
						}
					}
				}
				// Hurt boxes are always tested when reporting is on, whatever the two skip switches
				// say. They are tested against the sweep to the final position, and actors are
				// filtered with ignores() rather than isBlockedBy().
				int extendX = Math.min(tX, mX), extendY = Math.min(tY, mY), extendWidth = Math.abs(tX - mX), extendHeight = Math.abs(tY - mY);
				for (int i = 0, l = mSprite.hitBoxCount(); i < l; i++)
				{
					HitBox boundingRectangle = mSprite.getHitBox(i);
					int b_x = extendX + boundingRectangle.x, b_y = extendY + boundingRectangle.y, b_w = boundingRectangle.width + extendWidth, b_h = boundingRectangle.height + extendHeight;
					// Stage hurt boxes are in stage coordinates and their scripts receive the map;
					// actor hurt boxes below are offset by the actor's position and their scripts
					// receive the actor.
					for (int j = 0, l1 = map.hurtBoxCount(); j < l1; j++)
					{
						HitBox hurtBox = map.getHurtBox(j);
						if (GameUtil.overlaps(b_x, b_w, hurtBox.x, hurtBox.width) && GameUtil.overlaps(b_y, b_h, hurtBox.y, hurtBox.height) && hurtBox.userData != null)
						{
							// collision detected:
							listener.runScript(hurtBox.userData, map);
						}
					}
					for (int j = 0, l1 = map.entityCount(); j < l1; j++)
					{
						if ((entity = map.getEntity(j)) != moved && entity instanceof Actor)
						{
							Actor eActor = (Actor) entity;
							Animator eAnimator;
							Sprite eSprite;
							if ((eAnimator = eActor.getAnimator()) != null && (eSprite = eAnimator.currentSprite()) != null && !eActor.ignores(moved))
							{
								for (int k = 0, l2 = eSprite.hurtBoxCount(); k < l2; k++)
								{
									HitBox hurtBox = eSprite.getHurtBox(k);
									if (GameUtil.overlaps(b_x, b_w, entity.getX() + hurtBox.x, hurtBox.width) && GameUtil.overlaps(b_y, b_h, entity.getY() + hurtBox.y, hurtBox.height) && hurtBox.userData != null)
									{
										// collision detected:
										listener.runScript(hurtBox.userData, entity);
									}
								}
							}
						}
					}
				}
			}
			// Every slot is cleared, not just the counted ones, because resetting
			// lastCollisionCount and collisionCount1 leaves stale entries; afterwards both arrays
			// are all null and no shared box keeps an owner from this call.
			for (int i = 0; i < moved.collisions.length; i++)
			{
				if (moved.collisions[i] != null)
				{
					moved.collisions[i].owner = null;
					moved.collisions[i] = null;
				}
			}
			for (int i = 0; i < moved.obstacles.length; i++)
			{
				if (moved.obstacles[i] != null)
				{
					moved.obstacles[i].owner = null;
					moved.obstacles[i] = null;
				}
			}
			// True only when the final position differs from the start, whether through the direct
			// move or a slide.
			if (mX == moved.getX() && mY == moved.getY())
			{
				return false;
			}
			return true;
		}
		return false;
	}

	/**
	 * Returns how many pixels, from 1 to distance, the object can shift along probe so that it
	 * could then advance one pixel in direction. It returns 0 if no such shift exists or if the
	 * shifted path is blocked first. Both arguments use the 1/2/4/8 codes, and probe is meant to
	 * be perpendicular to direction. The method first collects candidate obstacles inside one
	 * area, then walks the shift pixel by pixel against that list only.
	 */
	private static int probeDistance(MobileObject moved, Stage map, Sprite sprite, int direction, int probe, int distance, boolean skipTiles, boolean skipEntities, int mX, int mY)
	{
		int collisionWidth1 = 0, collisionHeight1 = 0, obstructionDistance = -1, collisionCount1 = 0, x1 = 0, y1 = 0;

		// The area is the sprite swept by distance along probe plus one pixel along direction.
		// Example: up with probe left from (50, 100) and distance 4 starts x at 46 with width
		// extended by 4, and starts y at 99 with height extended by 1.
		switch (direction)
		{
		case 1:
			y1 = mY - 1;
			collisionHeight1 = 1;
			break;
		case 2:
			y1 = mY;
			collisionHeight1 = 1;
			break;
		case 4:
			x1 = mX - 1;
			collisionWidth1 = 1;
			break;
		case 8:
			x1 = mX;
			collisionWidth1 = 1;
			break;
		default:
			return 0;
		}
		switch (probe)
		{
		case 1:
			y1 = mY - distance;
			collisionHeight1 = distance;
			break;
		case 2:
			y1 = mY;
			collisionHeight1 = distance;
			break;
		case 4:
			x1 = mX - distance;
			collisionWidth1 = distance;
			break;
		case 8:
			x1 = mX;
			collisionWidth1 = distance;
			break;
		default:
			return 0;
		}
		// collect the obstacles inside the probed area:
		for (int i = 0, l = sprite.hitBoxCount(); i < l; i++)
		{
			// make a bounding box around the original and desired positions:
			HitBox boundingRectangle = sprite.getHitBox(i);
			int b_x = x1 + boundingRectangle.x, b_y = y1 + boundingRectangle.y, b_w = boundingRectangle.width + collisionWidth1, b_h = boundingRectangle.height + collisionHeight1;
			// test tiles:
			if (!skipTiles)
			{
				for (int j = 0, l1 = map.hitBoxCount(); j < l1; j++)
				{
					HitBox tilesBox = map.getHitBox(j);
					if (GameUtil.overlaps(b_x, b_w, tilesBox.x, tilesBox.width) && GameUtil.overlaps(b_y, b_h, tilesBox.y, tilesBox.height))
					{
						// collision detected:
						moved.obstacles[collisionCount1++] = tilesBox;
						if (collisionCount1 == moved.obstacles.length)
						{
							HitBox[] more = new HitBox[moved.obstacles.length + 30];
							for (int k = 0; k < moved.obstacles.length; k++)
							{
								more[k] = moved.obstacles[k];
							}
							moved.obstacles = more;
						}
					}
				}
			}
			if (!skipEntities)
			{
				Entity entity;
				for (int j = 0, l1 = map.entityCount(); j < l1; j++)
				{
					if ((entity = map.getEntity(j)) != moved && entity instanceof Actor)
					{
						Actor eActor = (Actor) entity;
						Animator eAnimator;
						Sprite eSprite;
						if ((eAnimator = eActor.getAnimator()) != null && (eSprite = eAnimator.currentSprite()) != null && !eActor.isBlockedBy(moved))
						{
							for (int k = 0, l2 = eSprite.hitBoxCount(); k < l2; k++)
							{
								HitBox entityBox = eSprite.getHitBox(k);
								if (GameUtil.overlaps(b_x, b_w, entity.getX() + entityBox.x, entityBox.width) && GameUtil.overlaps(b_y, b_h, entity.getY() + entityBox.y, entityBox.height))
								{
									// collision detected:
									entityBox = new HitBox(entity.getX() + entityBox.x, entity.getY() + entityBox.y, entityBox.width, entityBox.height, null);
									entityBox.owner = entity;
									moved.obstacles[collisionCount1++] = entityBox;
									if (collisionCount1 == moved.obstacles.length)
									{
										HitBox[] more = new HitBox[moved.obstacles.length + 30];
										for (int k1 = 0; k1 < moved.obstacles.length; k1++)
										{
											more[k1] = moved.obstacles[k1];
										}
										moved.obstacles = more;
									}
								}
							}
						}
					}
				}
			}
		}
		// main loop to detect obstructions; from here on collisionWidth1 and
		// collisionHeight1 hold the slid position on the current line, x1 and
		// y1 the same position one pixel further in the moving direction:
		switch (direction)
		{
		case 1:
			y1 = mY - 1;
			collisionHeight1 = mY;
			break;
		case 2:
			y1 = mY + 1;
			collisionHeight1 = mY;
			break;
		case 4:
			x1 = mX - 1;
			collisionWidth1 = mX;
			break;
		case 8:
			x1 = mX + 1;
			collisionWidth1 = mX;
			break;
		}
		// Step i shifts the object i pixels along probe. An obstacle on the shifted line ends the
		// search with 0, while no obstacle one pixel ahead means a gap, returned as i.
		for (int i = 1; i <= distance; i++)
		{
			switch (probe)
			{
			case 1:
				collisionHeight1 = y1 = mY - i;
				break;
			case 2:
				collisionHeight1 = y1 = mY + i;
				break;
			case 4:
				collisionWidth1 = x1 = mX - i;
				break;
			case 8:
				collisionWidth1 = x1 = mX + i;
				break;
			}
			boolean moveFits = true;
			for (int j = 0, l1 = sprite.hitBoxCount(); j < l1; j++)
			{
				HitBox boundingRectangle1 = sprite.getHitBox(j);
				for (int k = 0; k < collisionCount1; k++)
				{
					if (GameUtil.overlaps(collisionWidth1 + boundingRectangle1.x, boundingRectangle1.width, moved.obstacles[k].x, moved.obstacles[k].width) && GameUtil.overlaps(collisionHeight1 + boundingRectangle1.y, boundingRectangle1.height, moved.obstacles[k].y, moved.obstacles[k].height))
					{
						// collision: this move will not work:
						return 0;
					}
					if (moveFits && GameUtil.overlaps(x1 + boundingRectangle1.x, boundingRectangle1.width, moved.obstacles[k].x, moved.obstacles[k].width)
							&& GameUtil.overlaps(y1 + boundingRectangle1.y, boundingRectangle1.height, moved.obstacles[k].y, moved.obstacles[k].height))
					{
						moveFits = false;
						// blocked ahead by an actor that is not solid for
						// this object: remember the last free distance
						if (obstructionDistance == -1 && moved.obstacles[k].owner instanceof Actor && !((Actor) moved.obstacles[k].owner).isSolid(moved))
						{
							obstructionDistance = i - 1;
						}
					}
				}
			}
			if (moveFits)
			{
				if (obstructionDistance != -1)
				{
					return obstructionDistance;
				}
				return i;
			}
		}
		return 0;
	}
}
