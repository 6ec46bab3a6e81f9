/**
 * Builds and runs a menu state machine: openMenu rebuilds the item list for a menu id, and the
 * input methods move the cursor, select items or step timed screens, each reporting to the
 * MenuScreen listener. Items form a doubly linked list from head to tail, with current as the
 * cursor. Timed screens either jump to another menu after a delay or set a pending result of 0,
 * which the caller polls through takePendingResult. Input is edge triggered: an action fires only
 * when its input code differs from the last one, until resetInput clears it.
 */
public final class Menu
{

    private int currentMenu;
    private int previousMenu;
    private int scrollY;
    private String background;
    private String title;
    /**
     * Delay before the screen times out, compared with timer; 0 disables the automatic jump.
     */
    private int timeoutTarget;
    /**
     * Menu opened on timeout, or 255 to set pendingResult to 0 instead.
     */
    private int timeoutMenu;
    private long timer;
    /**
     * Set to 0 by every reset, so activateItem acts once timer is above 0.
     */
    private long nextTimeout;
    /**
     * Value for the caller, -1 when none; openMenu clears it, so a selection survives only when
     * the item's action is 255.
     */
    private int pendingResult;
    /**
     * Survives openMenu, letting a rebuilt menu restore the cursor after a sound toggle.
     */
    private int lastSelected;
    private boolean animated;
    MenuItem current;
    MenuItem head;
    MenuItem tail;
    int itemCount;
    /**
     * Last input code: 1 activate, 2 previous, 3 next, 4 select, 0 cleared.
     */
    private int inputState;
    MenuScreen listener;
    RecordStorage storage;
    private boolean timed;
    /**
     * Menu opened when a timed screen is activated early, or 255 for a pending result of 0; -1
     * when unset.
     */
    private int timeoutSelect;
    int konamiIndex;
    boolean cheatUnlocked;
    /**
     * Input codes to enter in order: previous three times, next three times, previous, next,
     * previous, next, then select.
     */
    static int KONAMI_CODE[] =
    {
        2, 2, 2, 3, 3, 3, 2, 3, 2, 3,
        4
    };

    Menu(MenuScreen screen, RecordStorage storage1)
    {
        inputState = 0;
        konamiIndex = 0;
        cheatUnlocked = false;
        listener = screen;
        storage = storage1;
        resetInput();
    }

    /**
     * Returns true only when the input code changes, so holding a key acts once.
     */
    private boolean setInputState(int input)
    {
        if(inputState != input)
        {
            inputState = input;
            return true;
        } else
        {
            return false;
        }
    }

    public final boolean isTimed()
    {
        return timed;
    }

    public final String getBackground()
    {
        return background;
    }

    public final int getScrollY()
    {
        return scrollY;
    }

    private void setTimeout(int first, int second)
    {
        timeoutTarget = first;
        timeoutMenu = second;
    }

    private void clearItems()
    {
        tail = null;
        head = null;
        current = null;
        itemCount = 0;
    }

    private void resetMenu()
    {
        clearItems();
        animated = false;
        timed = false;
        setTimeout(0, 0);
        title = "no title";
        scrollY = 0;
        background = null;
        timer = 0L;
        currentMenu = 0;
        pendingResult = -1;
        timeoutSelect = -1;
        nextTimeout = 0;
    }

    private void notifyListener(MenuItem menuitem, int input)
    {
        if(listener != null)
        {
            listener.transitionTo(menuitem, input);
        }
    }

    private void selectItem(int i)
    {
        // Searches by list position; when no item matches, the cursor stays and nothing is
        // notified.
        for(MenuItem menuitem = head; menuitem != null; menuitem = menuitem.next)
        {
            if(menuitem.index == i)
            {
                current = menuitem;
                notifyListener(current, 3);
                return;
            }
        }

    }

    /**
     * Timed screens use this form: first is both the timeout target and the early-activation
     * target, second the delay.
     */
    private void setTimeoutMenu(int first, int second)
    {
        timeoutTarget = second;
        timeoutSelect = first;
        timeoutMenu = first;
    }

    /**
     * A delay of 0 turns off the automatic jump, so the screen waits for activation.
     */
    private void setNextMenu(int i)
    {
        setTimeoutMenu(i, 0);
    }

    private void addItem(String s, int i, int j)
    {
        addDefaultItem(s, i, j);
    }

    private void addDefaultItem(String s, int i, int j)
    {
        addMenuItem(s, i, j, true, -1);
    }

    private void addMenuItem(String s, int i, int j, boolean flag, int k)
    {
        // A false flag drops the item entirely, so index counts only added items and can differ
        // from the selectValue k.
        if(!flag)
        {
            return;
        }
        MenuItem menuitem = new MenuItem(Language.passThrough(s), i, j, itemCount, flag, k);
        if(head == null)
        {
            head = menuitem;
            current = menuitem;
        }
        // Appends at the tail and links both ways; the first item also becomes the cursor.
        menuitem.previous = tail;
        if(tail != null)
        {
            tail.next = menuitem;
        }
        tail = menuitem;
        itemCount++;
    }

    public final int takePendingResult()
    {
        int action = pendingResult;
        pendingResult = -1;
        return action;
    }

    public final int getCurrentMenu()
    {
        return currentMenu;
    }

    public final void returnToMenu()
    {
        int i = Score.slot;
        openMenu(11);
        // selectItem matches list position, not selectValue.
        selectItem(i);
    }

    private static String getText(int i)
    {
        return Language.getString(i);
    }

    public final boolean isAnimated()
    {
        return animated;
    }

    /**
     * True for menus 51 to 63 only.
     */
    private boolean isTrackMenu()
    {
        int i = currentMenu - 51;
        if(i >= 0 && i < 13)
        {
            return true;
        }
        return false;
    }

    public final int getPreviousMenu()
    {
        return previousMenu;
    }

    public final void openPrevious()
    {
        openMenu(previousMenu);
    }

    private void toggleSound(boolean playvibrate)
    {
        Score.soundOn = !Score.soundOn;
        // Toggling sound always clears level music before the music update and the immediate save.
        Score.levelMusic = false;
        SoundManager.updateMusic(Score.soundOn, Score.levelMusic, playvibrate);
        storage.save();
    }

    private void addSoundItem(int i)
    {
        if(Score.soundOn)
        {
            addMenuItem(getText(63), 2, i, true, 1);
            return;
        } else
        {
            addMenuItem(getText(61), 13, i, true, 1);
            return;
        }
    }

    public final void openMenu(int menu)
    {
        int nextMenu;
        boolean soundToggled;
        // Saved before the reset so openPrevious can return here.
        previousMenu = currentMenu;
        resetMenu();
        currentMenu = menu;
        switch(currentMenu)
        {
        default:
            title = "No Menu";
            background = "/menu.png";
            addItem("Option 1", -1, 255);
            addItem("Option 2", -1, 255);
            addItem("Option 3", -1, 255);
            break;

        case 1: // '\001'
            title = "intro0";
            background = "/logo.png";
            // Intro chain: 1 goes to 2, 2 to 81, 81 to 12, each after its delay, and 12 on to 20
            // or 69.
            setTimeout(1000, 2);
            break;

        case 2: // '\002'
            title = "intro0";
            background = "/as.png";
            scrollY = 0;
            animated = true;
            setTimeout(1000, 81);
            break;

        case 12: // '\f'
            title = "title";
            background = "/t.png";
            // The language menu follows the title only on the first visit; later the sound menu
            // does.
            if(Score.languageMenuVisits == 0)
            {
                setTimeout(2500, 20);
            } else
            {
                setTimeout(2500, 69);
            }
            break;

        case 20: // '\024'
            background = "/menu.png";
            addItem(getText(65), 15, 255);
            addItem(getText(66), 16, 255);
            addItem(getText(69), 17, 255);
            addItem(getText(67), 18, 255);
            addItem(getText(68), 19, 255);
            selectItem(Score.language);
            Score.languageMenuVisits++;
            break;

        case 3: // '\003'
        case 4: // '\004'
            // Menu 4 is the sound item's target: it toggles sound, rebuilds as menu 3 and puts the
            // cursor back on lastSelected, the item just chosen.
            soundToggled = currentMenu == 4;
            if(soundToggled)
            {
                toggleSound(true);
                currentMenu = 3;
            }
            // Intro images are released from ImageCache once the main menu is reached.
            ImageCache.removeCached("/t.png");
            ImageCache.removeCached("/as.png");
            ImageCache.removeCached("/logo.png");
            ImageCache.removeCached("/glob.png");
            title = "Main Menu";
            background = "/menu.png";
            // A star prefix on the first item marks the cheat as unlocked.
            String s = cheatUnlocked ? "*" : "";
            addItem((new StringBuffer()).append(s).append(getText(2)).toString(), 0, 255);
            addSoundItem(4);
            addItem(getText(12), 9, 40);
            addItem(getText(29), 5, 45);
            addItem(getText(0), 4, 67);
            addItem(getText(1), 3, 66);
            addItem(getText(64), 15 + Score.language, 20);
            addItem(getText(4), 7, 48);
            if(soundToggled)
            {
                selectItem(lastSelected);
            }
            break;

        case 5: // '\005'
        case 6: // '\006'
            soundToggled = currentMenu == 6;
            if(soundToggled)
            {
                toggleSound(false);
                currentMenu = 5;
            }
            background = "/menu.png";
            addItem(getText(10), 0, 255);
            addSoundItem(6);
            addItem(getText(0), 4, 67);
            addItem(getText(8), 6, 255);
            if(soundToggled)
            {
                selectItem(lastSelected);
            }
            break;

        case 45: // '-'
        case 46: // '.'
            background = "/menu.png";
            addItem(getText(41), -1, 3);
            addItem(getText(40), -1, 255);
            break;

        case 48: // '0'
            background = "/menu.png";
            addItem(getText(41), -1, 255);
            addItem(getText(39), -1, 255);
            break;

        case 65: // 'A'
            background = "/menu.png";
            break;

        case 30: // '\036'
            background = "/resultsbg.png";
            timed = true;
            // Results screens use long timeouts; 255 here ends with result 0 after 20000 units.
            setTimeoutMenu(255, 20000);
            break;

        case 40: // '('
            background = "/resultsbg.png";
            timed = true;
            setTimeoutMenu(3, 30000);
            break;

        case 47: // '/'
            background = "/resultsbg.png";
            timed = true;
            setTimeoutMenu(255, 30000);
            break;

        case 66: // 'B'
        case 67: // 'C'
            String s2;
            int j1;
            if(currentMenu == 67)
            {
                j1 = 21;
                s2 = getText(72);
            } else
            {
                j1 = 20;
                StringBuffer stringbuffer = new StringBuffer(getText(71));
                stringbuffer.append(" ");
                stringbuffer.append(Config.version);
                stringbuffer.append(". ");
                stringbuffer.append(getText(70));
                s2 = stringbuffer.toString();
            }
            background = "/menu.png";
            addItem(s2, j1, 255);
            timed = true;
            setTimeoutMenu(255, 300000);
            break;

        case 71: // 'G'
            addItem(getText(103), 21, 72);
            timed = true;
            setTimeoutMenu(72, 7000);
            break;

        case 72: // 'H'
            background = "/menu.png";
            addItem(getText(106), -1, 30);
            addItem(getText(105), -1, 255);
            break;

        case 51: // '3'
        case 52: // '4'
        case 53: // '5'
        case 54: // '6'
        case 55: // '7'
        case 56: // '8'
        case 57: // '9'
        case 58: // ':'
        case 59: // ';'
        case 60: // '<'
        case 61: // '='
        case 62: // '>'
        case 63: // '?'
        case 64: // '@'
            // Pages 51 to 64 each show text 74 plus the page offset and link to the next page, 64
            // leading to 65; the icon value is 21 for offsets 1, 3, 5, 7, 22 for 8, 10, 12, else
            // 20.
            int i = currentMenu - 51;
            if(currentMenu == 64)
            {
                nextMenu = 65;
            } else
            {
                nextMenu = currentMenu + 1;
            }
            String s3;
            int k1 = i + 74;
            int l1 = 20;
            if(i == 1 || i == 3 || i == 5 || i == 7)
            {
                l1 = 21;
            } else
            if(i == 8 || i == 10 || i == 12)
            {
                l1 = 22;
            }
            s3 = getText(k1);
            background = "/menu.png";
            addItem(s3, l1, nextMenu);
            timed = true;
            setTimeoutMenu(65, 300000);
            break;

        case 68: // 'D'
            String s4 = null;
            // Final results: with level 14 started and completed, and either the cheat or all
            // flags, the average sample picks text 99 above 90, 98 above 70, else 97.
            if(Score.levelCompleted && (cheatUnlocked || Score.allFlagsSet()) && Score.startedLevel == 14)
            {
                int i2 = Score.averageSample();
                int k2;
                if(i2 > 90)
                {
                    k2 = 2;
                } else
                if(i2 > 70)
                {
                    k2 = 1;
                } else
                {
                    k2 = 0;
                }
                s4 = getText(97 + k2);
                nextMenu = 47;
            } else
            if(Score.lives == 0)
            {
                // When no lives remain, one of texts 100 to 102 is shown, then menu 30.
                s4 = getText(100 + RandomUtil.randomRange(0, 255) % 3);
                nextMenu = 30;
            } else
            {
                // Accuracy picks a base text, 94, 91 or 88, plus a random offset 0 to 2; for
                // example 90 uses texts 91 to 93 and then menu 30, while 85 or less leads to 71.
                int l2 = RandomUtil.randomRange(0, 255) % 3;
                nextMenu = 0;
                int j2;
                if((j2 = Score.getAccuracy()) >= 100)
                {
                    nextMenu = 94;
                } else
                if(j2 > 85)
                {
                    nextMenu = 91;
                } else
                {
                    nextMenu = 88;
                }
                s4 = getText(nextMenu + l2);
                if(j2 > 85)
                {
                    nextMenu = 30;
                } else
                {
                    nextMenu = 71;
                }
            }
            addItem(s4, 21, nextMenu);
            timed = true;
            setTimeoutMenu(nextMenu, 7000);
            break;

        case 69: // 'E'
            title = "Sound Menu";
            background = "/menu.png";
            addMenuItem(getText(61), 13, 255, true, 0);
            addMenuItem(getText(63), 2, 255, true, 1);
            if(Score.soundOn)
            {
                selectItem(0);
            } else
            {
                selectItem(1);
            }
            break;

        case 11: // '\013'
            background = "/menu.png";
            addMenuItem(getText(13), 10, 255, true, 0);
            // Each later level appears only if its flag bit is set, bit 1 for level 1 up to bit
            // 14, and keeps its level number as selectValue.
            addMenuItem(getText(14), 10, 255, (Score.getFlags() & 2) != 0, 1);
            addMenuItem(getText(15), 10, 255, (Score.getFlags() & 4) != 0, 2);
            addMenuItem(getText(16), 10, 255, (Score.getFlags() & 8) != 0, 3);
            addMenuItem(getText(17), 10, 255, (Score.getFlags() & 16) != 0, 4);
            addMenuItem(getText(18), 11, 255, (Score.getFlags() & 32) != 0, 5);
            addMenuItem(getText(19), 11, 255, (Score.getFlags() & 64) != 0, 6);
            addMenuItem(getText(20), 11, 255, (Score.getFlags() & 128) != 0, 7);
            addMenuItem(getText(21), 11, 255, (Score.getFlags() & 256) != 0, 8);
            addMenuItem(getText(22), 11, 255, (Score.getFlags() & 512) != 0, 9);
            addMenuItem(getText(23), 12, 255, (Score.getFlags() & 1024) != 0, 10);
            addMenuItem(getText(24), 12, 255, (Score.getFlags() & 2048) != 0, 11);
            addMenuItem(getText(25), 12, 255, (Score.getFlags() & 4096) != 0, 12);
            addMenuItem(getText(26), 12, 255, (Score.getFlags() & 8192) != 0, 13);
            addMenuItem(getText(27), 12, 255, (Score.getFlags() & 16384) != 0, 14);
            addMenuItem(getText(3), 8, 3, true, 15);
            break;

        case 80: // 'P'
            timed = true;
            setTimeoutMenu(46, 30000);
            break;

        case 81: // 'Q'
            title = "intro2";
            background = "/glob.png";
            scrollY = 0;
            animated = true;
            setTimeout(1000, 12);
            break;

        case 254: // '\376'
            timed = true;
            setNextMenu(5);
            break;
        }
        // The listener is told of every rebuild with code 0, even when current is null because the
        // menu has no items.
        notifyListener(current, 0);
    }

    public final void updateTimers(int i)
    {
        timer += i;
        // Since timer is not reset after a 255 timeout, pendingResult is set to 0 again on every
        // later call until a new menu opens.
        if(timeoutTarget != 0 && timer > timeoutTarget)
        {
            if(timeoutMenu == 255)
            {
                pendingResult = 0;
            } else
            {
                openMenu(timeoutMenu);
            }
        }
        if(listener != null)
        {
            listener.update(i);
        }
    }

    public final void activateItem()
    {
        // Claims input code 1; a repeat does nothing until another input intervenes.
        if(!setInputState(1))
        {
            return;
        }
        if(!timed)
        {
            return;
        }
        if(timer > nextTimeout)
        {
            // A target of 255 ends the screen with result 0 and resets lastSelected.
            if(timeoutSelect != 255)
            {
                openMenu(timeoutSelect);
            } else
            {
                pendingResult = 0;
                lastSelected = 0;
            }
        }
    }

    /**
     * Text pages 51 to 67 return false; on them navigatePrevious and navigateNext do nothing while
     * stepBack and stepForward move the cursor, the reverse of other menus.
     */
    private static boolean isNavigable(int i)
    {
        switch(i)
        {
        case 51: // '3'
        case 52: // '4'
        case 53: // '5'
        case 54: // '6'
        case 55: // '7'
        case 56: // '8'
        case 57: // '9'
        case 58: // ':'
        case 59: // ';'
        case 60: // '<'
        case 61: // '='
        case 62: // '>'
        case 63: // '?'
        case 64: // '@'
        case 65: // 'A'
        case 66: // 'B'
        case 67: // 'C'
            return false;

        default:
            return true;
        }
    }

    public final void navigatePrevious()
    {
        if(isNavigable(currentMenu))
        {
            moveSelection(-1);
        }
    }

    public final void navigateNext()
    {
        if(isNavigable(currentMenu))
        {
            moveSelection(1);
        }
    }

    public final void stepBack()
    {
        if(!isNavigable(currentMenu))
        {
            moveSelection(-1);
        }
    }

    public final void stepForward()
    {
        if(!isNavigable(currentMenu))
        {
            moveSelection(1);
        }
    }

    private void checkKonami(int i)
    {
        try
        {
            // A wrong input resets progress to 0 without counting as a new first step; after
            // unlock every input takes the reset branch.
            if(!cheatUnlocked && konamiIndex < KONAMI_CODE.length && i == KONAMI_CODE[konamiIndex])
            {
                if(konamiIndex == KONAMI_CODE.length - 1)
                {
                    cheatUnlocked = true;
                    // Completing the code sets the mask to all 16 bits and lives and gel to 99.
                    Score.mask = 65535;
                    Score.lives = 99;
                    Score.gel = 99;
                } else
                {
                    konamiIndex++;
                }
            } else
            {
                konamiIndex = 0;
            }
        }
        catch(Exception exception)
        {
            konamiIndex = 0;
        }
    }

    private void moveSelection(int i)
    {
        int j = 2;
        if(i > 0)
        {
            j = 3;
        }
        if(!setInputState(j))
        {
            return;
        }
        if(current == null)
        {
            return;
        }
        // The cheat check runs before moving and only when the menu has items.
        checkKonami(j);
        current = i <= 0 ? current.previous : current.next;
        if(current == null)
        {
            // Moving past either end wraps, previous from head to tail and next from tail to head.
            current = i <= 0 ? tail : head;
        }
        notifyListener(current, j);
    }

    public final void updateSelection()
    {
        MenuItem menuItem = current;
        // Timed screens other than 51 to 63 treat select as activation; activateItem switches the
        // input code to 1, so it is set back to 4 to keep a held select from repeating.
        if(!isTrackMenu() && timed && setInputState(4))
        {
            activateItem();
            inputState = 4;
            return;
        }
        if(!setInputState(4) || menuItem == null)
        {
            return;
        }
        if(!menuItem.enabled)
        {
            return;
        }
        checkKonami(4);
        int j = menuItem.action;
        int i;
        // The result is selectValue when set, else the list position; for a level item it is the
        // level number.
        if(menuItem.selectValue == -1)
        {
            i = menuItem.index;
        } else
        {
            i = menuItem.selectValue;
        }
        lastSelected = i;
        pendingResult = i;
        // 255 keeps the menu open; any other action opens that menu, which also clears
        // pendingResult.
        if(j == 255)
        {
            return;
        } else
        {
            openMenu(j);
            return;
        }
    }

    public final void resetInput()
    {
        inputState = 0;
    }

    public final String toString()
    {
        StringBuffer stringbuffer = new StringBuffer();
        // Debug text listing the menu id, title, each item through its own toString and the
        // cursor.
        stringbuffer.append((new StringBuffer()).append("Menu Current Menu ").append(currentMenu).append(" ").append(title).append(" Item Count ").append(itemCount).append(" :").toString());
        MenuItem menuitem = head;
        int i = 0;
        while(menuitem != null) 
        {
            stringbuffer.append((new StringBuffer()).append("Item ").append(i).append(" ").append(menuitem).toString());
            menuitem = menuitem.next;
            i++;
        }
        stringbuffer.append((new StringBuffer()).append(" CurrentItem = ").append(current).toString());
        return stringbuffer.toString();
    }
}
