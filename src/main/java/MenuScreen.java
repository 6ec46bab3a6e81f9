/*
 * Draws MIDP menu screens: a background image, a sliding carousel of icons with a bobbing title, a
 * scrolling word-wrapped text box, and two-column score tables. transitionTo starts a slide
 * between MenuItems, update advances slide time and a frame counter, and paint draws the layout
 * chosen by menu.getCurrentMenu(). paint calls drawBackground first because it sets textY and
 * textHeight from the background image, and the title, text box and fill bars use these for
 * layout. Score tables are painted twice, once to measure widths and once to draw.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen 
{
	/**
	 * Icon of the item sliding in; it is set to null for a negative iconName and left unchanged
	 * when the item is null.
	 */
	private Image currentIcon;
	private Image previousIcon;
		
	/**
	 * The incoming icon moves from (incomingX, incomingY) to its target; the outgoing icon moves
	 * the other way, from its target to (outgoingX, outgoingY).
	 */
	int incomingX, incomingY, incomingTargetX, incomingTargetY;
	int outgoingTargetX, outgoingTargetY, outgoingX, outgoingY;	
	/**
	 * slideProgress runs from 0 up to slideDuration in the units update receives; slideDelta keeps
	 * growing past that and times the slide-up of the wrapped text box.
	 */
	int slideDuration, slideProgress;	
	int slideDelta;

	MenuItem current;
	MenuItem previous;

	int screenWidth, screenHeight;
	String currentTitle;

	Image rightArrow, leftArrow;
	Image softKey;

	/**
	 * Top and height of the background image, set by drawBackground and used as the content band
	 * by every layout.
	 */
	int textY = 0, textHeight = 0;
	/**
	 * Counts update calls and drives the bobbing of the title arrows.
	 */
	private int frameCounter;

	Font titleFont = Font.getFont( Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL );
	Font textFont = Font.getFont( Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL );
	
	/**
	 * Static, so the sheet is sliced once for all instances; after slicing it holds the cached
	 * icon1 image only as a marker that the work is done.
	 */
	static Image iconSheet = null;	
	int iconWidth, iconHeight;
	
	int maxTextWidth; // widest label, used to place the value column
	boolean drawing = false; // false while widths are measured, true while drawing

	static
	{
		String[] icons = { "/play.png","/sndon.png","/sndoff.png","/abt.png","/help.png","/reset_score.png","/quit.png","/exit.png","/back.png",
				"/score.png","/levpark.png","/levcity.png","/levstreet.png","xx","xx","/lngen.png","/lngfr.png","/lngde.png",
				"/lnges.png","/lngit.png"};
	}
	
	public MenuScreen( int w, int h ) 
	{
		screenWidth = w;
		screenHeight = h;
		previous = null;
		current = null;

		leftArrow = ImageCache.loadImage( "/left.png" );
		rightArrow = ImageCache.loadImage( "/right.png" );
		softKey = ImageCache.loadImage( "/softkey.png" );

		loadIcons( "/menuicons.png" );
	}

	private void loadIcons( String iconImageFile ) 
	{
		if( iconSheet == null ) 
		{
			iconSheet = ImageCache.loadImage( iconImageFile );
			if (iconSheet != null) 
			{
				// Cell size is fixed at 38 pixels; the number of cells comes from the sheet's
				// dimensions.
				iconWidth = iconHeight = 38;

				int w = iconSheet.getWidth();
				int h = iconSheet.getHeight();
				int nw = w / iconWidth;
				int nh = h / iconHeight;
				// Cells are numbered row by row. Each is cached as "icon"+i by drawing the whole
				// sheet shifted so that cell lands at the blank image's origin. For example, a
				// 114x76 sheet has nw 3, so cell 4 is drawn at (-38, -38), which is column 1, row
				// 1.
				for( int i = 0; i < nw * nh; i++ ) 
				{
					Image newimg;
					String name = "icon" + i;
					newimg = ImageCache.createBlankImage( name, iconWidth, iconHeight );
					Graphics g = newimg.getGraphics();
					int x = 0 - (i % nw)*iconWidth;
					int y = 0 - (i / nw)*iconHeight;
					g.drawImage( iconSheet, x, y, Graphics.TOP | Graphics.LEFT );
				}
			}
			// The full sheet is dropped from the cache and iconSheet is pointed at a slice, so the
			// null check above stops later instances from slicing again.
			ImageCache.removeCached( iconImageFile );
			iconSheet = ImageCache.loadImage( "icon1" );
		}
	}

	public final void transitionTo( MenuItem menuItem, int direction ) 
	{
		// Scroll runs first. If the new item shows a different icon, startTransition resets the
		// scroll, so only a move that keeps the same icon also keeps the scroll position.
		scroll( direction );
		if(isAnimationEnabled()) 
		{
			startTransition( menuItem, direction, 500 );
		}
	}

	private static boolean isAnimationEnabled() 
	{
		return true;
	}

	private Image loadIcon(int icon)
	{
		// A negative iconName means no icon; any other number maps to a cache name made by
		// loadIcons.
		if (icon < 0)
			return null;
		Image image = loadIconImage( "icon" + icon );		
		return image;
	}
	private static Image loadIconImage( String icon ) 
	{
		if (icon == null)
			return null;
		Image image = ImageCache.loadImage( icon );
		if (image == null) 
		{
			// Unknown names fall back to a placeholder image.
			image = ImageCache.loadImage( "/noicon.png" );
		}
		return image;
	}

	private void startTransition( MenuItem menuItem, int direction, int duration ) 
	{
		// The item shown now becomes the outgoing one before the new item is stored.
		previous = current;
		current = menuItem;
		if (menuItem != null)
			currentTitle = menuItem.title;

		if(menuItem != null && (currentIcon = loadIcon( menuItem.iconName )) != null) 
		{
			currentTitle = menuItem.title;

			int bw = currentIcon.getWidth();
			int bh = currentIcon.getHeight();

			// direction 2 enters from the left
			if (direction == 2)
				incomingX = -bw * 2;
			else
				incomingX = screenWidth * 2;
			// entering from the side
			incomingY = incomingTargetY = ( screenHeight - bh ) / 2;

			// The target centres the icon. For example, with a 240-pixel screen and a 38-pixel
			// icon the target x is 101, and an icon starting at 480 is at 291 halfway through a
			// 500-unit slide.
			incomingTargetX = ( screenWidth - bw ) / 2;
		}
		if (previous != null && (previousIcon = loadIcon( previous.iconName )) != null) 
		{
			int bw = previousIcon.getWidth();
			int bh = previousIcon.getHeight();

			// The outgoing icon leaves toward the side opposite to where the incoming one enters.
			if (direction == 2)
				outgoingX = screenWidth * 2;
			else
				outgoingX = -bw * 2;
			// exiting to the side
			outgoingY = outgoingTargetY = ( screenHeight - bh ) / 2;
			outgoingTargetX = ( screenWidth - bw ) / 2;
		}
		slideProgress = 0;
		// Identical Image objects are treated as the same page. The one-unit slide ends on the
		// next update, and scroll state is left alone so a scroll within the page survives.
		if (previousIcon == currentIcon) 
		{
			slideDuration = 1; // don't transition for same page
		} else 
		{
			slideDuration = duration;
			scrollTarget = scrollOffset = 0;
			slideDelta = 0;
		}
	}
	private static int rowY( int n, int y0, int h ) 
	{
		return y0 + n*h;
	}
	private static int interpolate( int a, int b, int n, int d ) 
	{
		// Linear interpolation; integer division truncates toward zero, and n equal to d gives
		// exactly b. Every startTransition sets d to at least 1.
		return a + (((b - a)*n) / d);
	}

	public final void update( int deltaTime ) 
	{
		// slideProgress is clamped so the interpolation stops at its target; slideDelta is not
		// clamped.
		slideProgress += deltaTime;
		slideDelta += deltaTime;
		slideProgress = Math.min( slideDuration, slideProgress );
		if ((slideProgress == slideDuration) && isAnimationEnabled()) 
		{
			// After the slide finishes, the outgoing icon is no longer drawn.
			previous = null;
		}
		this.frameCounter++;
	}

	public final void paint( Object canvaso, Menu menu ) 
	{
		Graphics graphics = (Graphics)canvaso;
		drawBackground( graphics, menu );
		// The menu id alone chooses the layout; ids not listed fall to default, which only draws
		// the icon carousel.
		int state = menu.getCurrentMenu();
		graphics.setFont( textFont );
		switch( state ) 
		{
		case 72:
		case 45:
		case 46:
		case 48:
			// Icon carousel plus a centred message string; ids 45 and 48 use the same string.
			drawTransitionIcons(graphics);
			String s;
			if( state == 72 )
				s = Language.getString( 104 );
			else if( state == 48 )
				s = Language.getString( 36 );
			else if( state == 45 )
				s = Language.getString( 36 );
			else
				s = Language.getString( 37 );

			int x = centerX( graphics, s );
			int y = (screenHeight - fontHeight( graphics )) / 2;
			// drawOutlinedText draws only while drawing is true, and an earlier frame may have
			// left it false.
			setDrawing(true);
			drawOutlinedText( graphics, s, x, y, true ); // of measuring/drawing
			break;

		case 51:
		case 52:
		case 53:
		case 54:
		case 55:
		case 56:
		case 57:
		case 58:
		case 59:
		case 60:
		case 61:
		case 62:
		case 63:
		case 64:
		case 66:
		case 67:
			// Masks everything above the band, plus the band's last 8 pixels and everything below
			// them. It then draws the title box and places the item icon just under the band.
			graphics.setColor( 6250333 );
			graphics.fillRect( 0, 0, screenWidth, textY ); // over text
			// fill below the background so the icon slides in over a plain area
			graphics.fillRect( 0, textY + textHeight - 8, screenWidth, screenHeight - (textY + textHeight - 8) );
			int iconY = textY + textHeight;

			int iconX = (screenWidth - this.currentIcon.getWidth()) / 2;
			drawTitle(graphics, currentTitle);
			graphics.drawImage( this.currentIcon, iconX, iconY, Graphics.TOP | Graphics.LEFT );
			break;

		case 68:
		case 71:
			// The same wrapped box, but sliding up over 500 units of slideDelta.
			drawWrappedText(graphics, currentTitle, 500);
			graphics.drawImage(currentIcon, (screenWidth - currentIcon.getWidth())/2, textY + textHeight, Graphics.TOP | Graphics.LEFT);
			break;

		default:
			this.setDrawing(true); // of measuring/drawing
			drawTransitionIcons( graphics );
			break;

		case 30:
		case 40:
		case 47:
			// The first pass only records the widest string; the second draws, with the values
			// shifted right by that width.
			this.setDrawing(false); // of measuring/drawing
			drawMenuItems( graphics, menu, 0 ); // measure
			this.setDrawing(true); // of measuring/drawing
			drawMenuItems( graphics, menu, this.maxTextWidth ); // text
			break;
		}

		// Drawn last so it sits on top of every layout.
		drawSoftKey( graphics, menu );
	}

	private void drawBackground( Graphics graphics, Menu menu ) 
	{
		if(menu.isAnimated()) 
		{
			// When the menu is animated, removes any leftover translation and fills the whole
			// screen, using getScrollY's value as the colour.
			graphics.setColor( menu.getScrollY() );
			graphics.translate( -graphics.getTranslateX(), -graphics.getTranslateY() );
			graphics.setClip( 0, 0, this.screenWidth, this.screenHeight );
			graphics.fillRect( 0, 0, this.screenWidth, this.screenHeight );
		}
		String image;
		if (menu!= null && (image = menu.getBackground()) != null) 
		{
			Image background;
			background = ImageCache.loadImageCached( menu.getBackground(), true );
			if (background != null) 
			{
				// The background's height becomes the content band, centred vertically. Without an
				// image, textY falls back to mid-screen and textHeight keeps its last value.
				this.textHeight = background.getHeight();
				textY = (this.screenHeight - this.textHeight) / 2;

				graphics.translate( -graphics.getTranslateX(), -graphics.getTranslateY() );
				graphics.setClip( 0, 0, this.screenWidth, this.screenHeight );

				graphics.drawImage( background, (this.screenWidth - background.getWidth()) / 2, textY, Graphics.TOP | Graphics.LEFT );
			} else
				textY = screenHeight / 2;
		}
	}

	private void drawTransitionIcons( Graphics graphics ) 
	{
		if(current != null) 
		{
			// slideDuration is at least 1 whenever current is set, so this never divides by zero.
			int currentXPos = interpolate( incomingX, incomingTargetX, slideProgress, slideDuration );
			int currentYPos = interpolate( incomingY, incomingTargetY, slideProgress, slideDuration );

			if (currentIcon != null)
				graphics.drawImage( currentIcon, currentXPos, currentYPos, Graphics.TOP | Graphics.LEFT );

			// Triangle wave over 8 frames: counters 0 to 7 give offsets 0, 1, 2, 3, 4, 3, 2, 1,
			// pushing the arrows out and back.
			int arrowFramesSkip = this.frameCounter % 8;
			if (arrowFramesSkip >= 4)
				arrowFramesSkip = 8 - arrowFramesSkip;

			graphics.setFont( textFont );
			int height = fontHeight( graphics );
			int titleXPosCenter = centerX( graphics, currentTitle );
			// Title box height and top are scaled from a 352-pixel reference width: a width of 176
			// gives a 17-pixel box whose top is 86 below textY. The text is centred in the box
			// when the font is shorter.
			int titleHeightBox = (screenWidth * 35) / 352;
			int titleYPos = this.textY + 
					(screenWidth * 172) / 352 + 
					2 + Math.max( 0, (titleHeightBox - height) / 2 ) - 0;
			drawOutlinedText( graphics, currentTitle, titleXPosCenter, titleYPos, current.outlined );
			if (leftArrow != null) 
			{
				int dy = ((height - this.leftArrow.getHeight()) / 2);
				int titleWidth = stringWidth( graphics, currentTitle );
				// Arrows sit 4 pixels plus the bob offset outside the title, centred on the font
				// height; both are drawn only when leftArrow loaded.
				graphics.drawImage( leftArrow, titleXPosCenter - leftArrow.getWidth() - 4 - arrowFramesSkip, titleYPos + dy, Graphics.TOP | Graphics.LEFT );
				graphics.drawImage( rightArrow, titleXPosCenter + titleWidth + 4 + arrowFramesSkip, titleYPos + dy, Graphics.TOP | Graphics.LEFT );
			}
		}

		if(current != null && previous != null) 
		{
			// The endpoints are reversed from the incoming pair: the outgoing icon starts centred
			// and leaves toward outgoingX.
			int outgoingXPos = interpolate( outgoingTargetX, outgoingX, slideProgress, slideDuration );
			int outgoingYPos = interpolate( outgoingTargetY, outgoingY, slideProgress, slideDuration );

			if (previousIcon != null)
				graphics.drawImage( previousIcon, outgoingXPos, outgoingYPos, Graphics.TOP | Graphics.LEFT );
		}
	}

	private void drawTitle( Graphics graphics, String text ) 
	{
		drawWrappedText( graphics, text, 0 );
	}


	//========
	// wrapped text: a pipe starts a new line, words wrap, the box scrolls
	// cache wrap
	int[] lineStarts = new int[120];
	/**
	 * lineStarts[n] holds the index just before line n's first character, so line n is
	 * substring(lineStarts[n]+1, lineStarts[n+1]); lineWidths holds each line's width in pixels.
	 */
	int[] lineWidths = new int[120];
	/**
	 * Index of the last line, so there are lineCount + 1 lines.
	 */
	int lineCount;
	/**
	 * The text the cache was built for, compared by reference.
	 */
	String wrappedText = "";	
	int arrowFrames = 0;
	// scrolling
	int scrollRange, lineHeight, scrollTarget, scrollOffset;

	/**
	 * Word-wraps text into a white rounded box three quarters of the screen wide, starting one
	 * eighth in, and draws the lines clipped to the box and scrolled. speed is the span of
	 * slideDelta over which the box slides up: with speed 500 and a 320-pixel screen, a slideDelta
	 * of 250 shifts the box down 160. A speed of 0 or less acts as 1.
	 */
	private void drawWrappedText( Graphics graphics, String text, int speed ) 
	{
		int xLeft, xLen, w, lastStart, i, ch, bottomY;
		Image arrows;
		int maxWrappedWid = stringWidth( graphics, text );
		int maxWidth = 3 * screenWidth / 4;
		int x = screenWidth / 8;
		lastStart = -1;
		i = 0;
		ch = 0;
		w = charWidth( graphics, ' ' ); // width of the space between words
		xLen = text.length();
		// An equal string in a new object is wrapped again; the same object never is.
		if(wrappedText != text) 
		{
			for(int n = 0; n < lineStarts.length; n++) 
			{ // blank cache
				lineStarts[n] = lineWidths[n] = 0;
			}
			lineStarts[0] = -1; // first line starts at index 0
			xLeft = 0;
			while(i < xLen) 
			{
				try 
				{
					ch = text.charAt( i );
					// Spaces and pipes add no width; the space width w is added only when words
					// join a line.
					if(ch != ' ' && ch != '|')
					{
						xLeft += charWidth( graphics, (char)ch );
					}
					// A word ends at a space, a pipe or the last character.
					if(i == xLen - 1 || ch == ' ' || ch == '|') 
					{
						// Opens a new line for the first word, or when the word plus one space
						// would pass maxWidth. For example, with maxWidth 180, a line at 150, a
						// 30-pixel word and a 4-pixel space, 184 > 180, so the word starts the
						// next line.
						if(lastStart == -1 || lineWidths[lastStart] + xLeft + w > maxWidth) 
						{
							lastStart++;
							if(lastStart >= lineStarts.length) 
							{
								// Beyond 120 lines the rest of the text is dropped.
								break;
							}
						} else 
						{
							lineWidths[lastStart] += w; // add space
						}
						lineWidths[lastStart] += xLeft;
						// mark start of (this)next line at 1 char after space
						// use extra char to make substring length calculation work
						lineStarts[lastStart + 1] = i == xLen - 1 ? i + 1 : i;
						if(ch == '|') 
						{
							// A pipe closes the line. The next line's start index is the pipe
							// itself, so the substring skips it.
							lastStart++; 
							// will skip pipe char
							if(lastStart >= lineStarts.length) 
							{
								break;
							}
						}
						xLeft = 0;
					}
				} catch (Throwable exo) { }
				i++;
			}
			this.wrappedText = text; // caching result
			lineCount = lastStart;
		}
		lastStart = lineCount;
		lineHeight = fontHeight( graphics );

		// down arrow under the box
		arrows = ImageCache.loadImage( "/v.png" );
		// Height of the down-arrow image, reserved below the box.
		bottomY = arrows.getHeight();
		// center text block
		int txtheight = (lastStart + 1)*(lineHeight + 1) + lineHeight / 2; // half a line of extra room
		// leave room at bottom for arrows
		int areaHeight = Math.min( textY + textHeight - 12 - bottomY, txtheight );
		// The box is as tall as the text, capped so it ends 12 pixels plus the arrow height above
		// the band's bottom; scrollRange is the overflow. For example, six lines (lastStart 5) of
		// a 12-pixel font need 6*13+6 = 84 pixels, and if only 60 fit, scrollRange is 24.
		scrollRange = txtheight - areaHeight;

		// Centred, but at least 12 from the top, then raised by however far the box plus arrow
		// would pass the band's bottom.
		int y = Math.max( 12, (screenHeight - areaHeight) / 2 );
		// keep the box and its arrow above the bottom of the background
		int y3 = y + areaHeight + bottomY - (textY + textHeight);
		if (y3 > 0)
			y -= y3;
		// slide up at start
		graphics.translate( 0, screenHeight - (screenHeight * Math.min( slideDelta, Math.max( 1, speed ) )) / Math.max( 1, speed ) );
		graphics.setColor( 0xFFFFFF );
		graphics.fillRoundRect( x - 4, y - 4, maxWidth + 4, areaHeight + 4, 16, 16 );
		graphics.setColor( 0x0 );
		graphics.drawRoundRect( x - 4, y - 4, maxWidth + 4, areaHeight + 4, 16, 16 );
		// Clipping to the box hides scrolled lines that fall outside it.
		graphics.setClip( x, y, maxWidth, areaHeight );
		int len = lineHeight + 1;
		for(int lineNo = 0; lineNo <= lastStart; lineNo++) 
		{
			try 
			{
				// For "ab cd" wrapped as one line, the cache holds -1 and 5, giving substring(0,
				// 5).
				drawTextAt( graphics, text.substring( lineStarts[lineNo] + 1, lineStarts[lineNo + 1] ), x, y + lineNo*len - scrollOffset );
			} catch (Throwable exo) { }
		}
		// Eases toward the target by half the remaining distance each paint: from 0 toward 40 it
		// goes 20, 30, 35.
		if (scrollOffset != scrollTarget)
			scrollOffset += (scrollTarget - scrollOffset) >> 1; // move half way		
		graphics.setClip( 0, 0, screenWidth, screenHeight );
		graphics.drawImage( arrows, x + (maxWidth - arrows.getWidth()) / 2, y + areaHeight + 0, Graphics.TOP | Graphics.LEFT );
		// The down-arrow image is always drawn under the box; the scroll arrows at the right edge
		// appear only when the text overflows.
		drawScrollArrows( graphics, x + maxWidth, y, areaHeight );
		graphics.translate( 0, 0 );
	}
	private static void drawTextAt( Graphics graphics, String text, int x, int y ) 
	{
		graphics.setColor( 0, 0, 0 );
		graphics.drawString( text, x, y, Graphics.TOP | Graphics.LEFT );
	}
	private void drawScrollArrows( Graphics graphics, int menuListCol1, int y, int areaHeight ) 
	{
		if (scrollRange <= 0)
			return;
		arrowFrames++;
		int ofs = 0;
		Image arrow = ImageCache.loadImage( "/u.png" );
		Image arrowD = ImageCache.loadImage( "/d.png" );
		int dy = arrow.getHeight();
		// The up arrow sits 4 pixels above the box top, and the down arrow ends at the box bottom.
		graphics.drawImage( arrow, menuListCol1 + ofs, y - 8 + 4 , Graphics.TOP | Graphics.LEFT );
		graphics.drawImage( arrowD, menuListCol1 + ofs, y + areaHeight + 4 - dy - 4, Graphics.TOP | Graphics.LEFT );
	}
	private void scroll(int dir)
	{
		// Uses scrollRange from the last paint, so until text has overflowed, the call does
		// nothing.
		if (scrollRange <= 0)
			return;
		// direction 3 scrolls down
		if (dir == 3)
		{
			// Direction 3 moves three line pitches down, capped one line past scrollRange; any
			// other direction moves up, floored at 0.
			scrollTarget += 3*(lineHeight + 1);
			scrollTarget = Math.min( scrollRange + lineHeight, scrollTarget );
		}
		else
		{
			scrollTarget -= 3*(lineHeight + 1);
			scrollTarget = Math.max( 0, scrollTarget);
		}
	}
//=================	

	private void drawSoftKey( Graphics graphics, Menu menu ) 
	{
		// Shown only for timed menus, in the bottom-right corner.
		if(!menu.isTimed() || softKey == null)
			return;
		int x = screenWidth - softKey.getWidth();
		int y = screenHeight - softKey.getHeight();
		graphics.drawImage( softKey, x, y, Graphics.TOP | Graphics.LEFT );
	}

	//=====================================================================
	// helper functions
	//======
	
	private void setDrawing( boolean draw )
	{
		drawing = draw;
		// Entering the measuring pass resets the widest width, so each paint measures from
		// scratch.
		if (!drawing)
			maxTextWidth = 0;
	}
	private void drawMenuItems( Graphics graphics, Menu menu, int ofs ) 
	{
		graphics.setFont( titleFont );
		// Labels sit at x 8; values start 16 pixels past ofs, the widest measured string, so there
		// are at least 8 pixels after it.
		int x = ofs + 8 + 8, y, dy, left = 8;
		// Row pitch is the font height plus 4 or a seventh of the screen, whichever is larger;
		// five rows are centred and clamped to the top.
		dy = Math.max( fontHeight( graphics ) + 4, screenHeight / 7 ); // 5 lines & help text
		y = Math.max( (screenHeight - dy * (5) ) / 2, 0 );
		switch(menu.getCurrentMenu()) 
		{
		default:
			break;
		case 30:
			// Rows 1 to 4 pair label strings, passed through Language.passThrough, with values
			// from Score.
			drawOutlinedText( graphics, Language.passThrough( Language.getString( 58 ) ), 
					left, rowY( 1, y, dy ), true );
			drawOutlinedText( graphics, "" + Score.levelHearts + "/" + Score.levelHeartCount, 
					x, rowY( 1, y, dy ), true );
		
			drawOutlinedText( graphics, Language.passThrough( Language.getString( 53 ) ), 
					left, rowY( 2, y, dy ), true );
			drawOutlinedText( graphics, "" + Score.bonus, x, rowY( 2, y, dy ), true );
			
			drawOutlinedText( graphics, Language.passThrough( Language.getString( 56 ) ), 
					left, rowY( 3, y, dy ), true );
			drawOutlinedText( graphics, "" + Score.points, x, rowY( 3, y, dy ), true );
			
			drawOutlinedText( graphics, Language.passThrough( Language.getString( 60 ) ), 
					left, rowY( 4, y, dy ), true );
			drawOutlinedText( graphics, "" + Score.score, x, rowY( 4, y, dy ), true );			
			break;
			
		case 47:
		{
			String s;
			s = Language.getString( 54 );
			{
				// The row-0 heading is centred. In the measuring pass its width, and the widths of
				// the values, also count toward maxTextWidth.
				drawOutlinedText( graphics, s, centerX( graphics, s ), rowY( 0, y, dy ), true );
			}
		}
		// falls through to the score rows
		case 40:
			// Rows shared by ids 40 and 47; the slot is shown 1-based.
			drawOutlinedText( graphics, Language.getString( 57 ), left, rowY( 1, y, dy ), true );
			drawOutlinedText( graphics, "" + (Score.slot + 1), x, rowY( 1, y, dy ), true );			

			drawOutlinedText( graphics, Language.getString( 58 ), left, rowY( 2, y, dy ), true );
			drawOutlinedText( graphics, "" + Score.hearts, x, rowY( 2, y, dy ), true );			

			drawOutlinedText( graphics, Language.getString( 56 ), left, rowY( 3, y, dy ), true );
			drawOutlinedText( graphics, "" + Score.score, x, rowY( 3, y, dy ), true );
			
			drawOutlinedText( graphics, Language.getString( 55 ), left, rowY( 4, y, dy ), true );
			drawOutlinedText( graphics, "" + Score.highScore, x, rowY( 4, y, dy ), true );			
			break;			
		}
	}
	
	private void drawOutlinedText( Graphics g, String s, int x, int y, boolean selected ) 
	{
		int width;
		// The measuring pass draws nothing.
		if(!drawing) 
		{ // store the widest width
			if ((width = stringWidth( g, s )) > maxTextWidth)
				maxTextWidth = width;
			return;
		}
		// Two black copies, 1 and 2 pixels up-left, form the shadow; MIDP treats anchor 0 as
		// TOP|LEFT.
		g.setColor( 0 ); // shadow
		g.drawString( s, x - 1, y - 1, 0 );
		g.drawString( s, x - 2, y - 2, 0 );

		// Unselected text is dark grey (20, 20, 20); selected text is white.
		if(selected == false) 
		{
			g.setColor( (20 << 16) + (20 << 8) + 20 );
		} else 
		{
			g.setColor( 0xFFFFFF );
		}
		g.drawString( s, x, y, Graphics.TOP | Graphics.LEFT );
	}
	private int centerX( Graphics g, String s ) 
	{
		// The start x that centres s in the current font; it is negative when s is wider than the
		// screen.
		return (screenWidth - stringWidth( g, s )) / 2;
	}

	private static int fontHeight( Graphics g ) 
	{
		return g.getFont().getHeight();
	}
	private static int stringWidth( Graphics g, String s ) 
	{
		return g.getFont().stringWidth( s );
	}
	private static int charWidth( Graphics g, char c ) 
	{
		return g.getFont().charWidth( c );
	}
}
