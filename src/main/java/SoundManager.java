/*
 * Static audio manager that keeps one Player per numbered resource slot and lets at most one MIDI
 * and one WAV player be active, plus sound and vibration switches saved in the GameEffect record
 * store. A play request stores its slot, loop flag and type in static fields, sets busy and starts
 * a thread on the single instance. run copies those fields, clears busy so the next request may
 * proceed, swaps out the previously active player of the same type and starts the new one. The
 * constructor must run before any other call, since it allocates the slot arrays and sets the
 * instance that run executes on.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class SoundManager
implements Runnable,
PlayerListener {
    private static boolean soundEnabled = true;
    private static boolean vibrationEnabled = true;
    public static Player wavPlayer;
    public static Player midiPlayer;
    private static Player[] players;
    /**
     * Slot of the active WAV player, or -1 before any WAV has played; midiSlot plays the same role
     * for MIDI.
     */
    private static int wavSlot = -1;
    private static int midiSlot = -1;
    private static int slot;
    private static boolean looping;
    /**
     * Per-slot player type, 0 for MIDI and 1 for WAV; each play request writes it, and stopping
     * and switching read it.
     */
    public static byte[] slotTypes;
    private static SoundManager instance;
    private static Display display;
    /**
     * Handshake between startPlayback and run: it is set when a request is queued and cleared once
     * run has copied slot and looping.
     */
    private static boolean busy = false;

    /**
     * loadSettings runs after slotTypes exists, because turning sound off stops the current slot
     * through that array.
     */
    protected SoundManager(short playerCount, Display display) {
        players = new Player[playerCount];
        SoundManager.display = display;
        slotTypes = new byte[playerCount];
        SoundManager.loadSettings();
        instance = this;
    }

    /**
     * Builds the player from the resource /<slot>.mid or /<slot>.wav, e.g. slot 3 as WAV reads
     * /3.wav; any failure leaves the slot's previous entry in place.
     */
    public static final void createPlayer(int slotIndex, byte playerType) {
        try {
            switch (playerType) {
                case 0: {
                    StringBuffer stringBuffer = new StringBuffer().append("/");
                    stringBuffer.append(slotIndex);
                    stringBuffer.append(".mid");
                    String midiResource = stringBuffer.toString();
                    players[slotIndex] = Manager.createPlayer(instance.getClass().getResourceAsStream(midiResource), "audio/midi");
                    break;
                }
                case 1: {
                    StringBuffer stringBuffer = new StringBuffer().append("/");
                    stringBuffer.append(slotIndex);
                    stringBuffer.append(".wav");
                    String wavResource = stringBuffer.toString();
                    players[slotIndex] = Manager.createPlayer(instance.getClass().getResourceAsStream(wavResource), "audio/x-wav");
                }
            }
        }
        catch (Exception exc) {
            return;
        }
    }

    /**
     * Rewinds to the start after stopping, so the next start replays from the beginning; null and
     * closed players are skipped.
     */
    private static final void stopPlayer(Player player) throws Exception {
        if (player != null && player.getState() != Player.CLOSED) {
            player.stop();
            player.setMediaTime(0L);
        }
    }

    private static final void releasePlayer(Player player) throws Exception {
        if (player != null && player.getState() != Player.CLOSED) {
            player.deallocate();
            player.close();
        }
    }

    public static final void play(int slotIndex, boolean loop) {
        SoundManager.startPlayback(slotIndex, loop, (byte)0);
    }

    /**
     * Waits in 100 ms sleeps until run has taken the previous request, since slot and looping are
     * single shared fields; while sound is disabled the request is dropped.
     */
    public static final synchronized void startPlayback(int slotIndex, boolean loop, byte playerType) {
        if (!soundEnabled) {
            return;
        }
        try {
            while (busy) {
                Thread.sleep(100L);
            }
            busy = true;
            looping = loop;
            SoundManager.slot = slotIndex;
            SoundManager.slotTypes[slotIndex] = playerType;
            new Thread(instance).start();
            System.gc();
        }
        catch (Exception exc) {
            return;
        }
    }

    /**
     * Stops the player only if this slot is the currently active one of its type; otherwise the
     * call does nothing.
     */
    public static final synchronized void stopSlot(int slotIndex) {
        try {
            switch (slotTypes[slotIndex]) {
                case 0: {
                    if (midiSlot == slotIndex) {
                        SoundManager.stopPlayer(midiPlayer);
                        break;
                    }
                    break;
                }
                case 1: {
                    if (wavSlot != slotIndex) break;
                    SoundManager.stopPlayer(wavPlayer);
                }
            }
        }
        catch (Exception exc) {
            return;
        }
    }

    public static final void stopAll() {
        int i = 0;
        while (i < players.length) {
            if (players[i] != null) {
                SoundManager.stopSlot(i);
            }
            ++i;
        }
    }

    /**
     * Stops and closes the slot's player and empties the slot, so a later play rebuilds it from
     * its resource.
     */
    public static final synchronized void releaseSlot(int slotIndex) {
        if (players[slotIndex] != null) {
            SoundManager.stopSlot(slotIndex);
            players[slotIndex].close();
            players[slotIndex] = null;
        }
    }

    public static final void releaseAll() {
        int i = 0;
        while (i < players.length) {
            SoundManager.releaseSlot(i);
            ++i;
        }
    }

    public static final void vibrate() {
        if (!vibrationEnabled) {
            return;
        }
        try {
            display.vibrate(500);
        }
        catch (Exception exception) {
            return;
        }
    }

    /**
     * On first run the store is created with two records set to 1, which get ids 1 (sound) and 2
     * (vibration). Later runs read them back, and a failed read returns {-1}, which counts as
     * enabled.
     */
    private static final void loadSettings() {
        if (RecordStoreUtil.storeExists("GameEffect")) {
            byte[] soundData = RecordStoreUtil.readRecord("GameEffect", 1);
            byte[] vibData = RecordStoreUtil.readRecord("GameEffect", 2);
            SoundManager.setSoundEnabled(soundData[0] != 0);
            SoundManager.setVibrationEnabled(vibData[0] != 0);
        } else {
            RecordStoreUtil.createStore("GameEffect");
            RecordStoreUtil.appendRecord("GameEffect", new byte[]{1});
            RecordStoreUtil.appendRecord("GameEffect", new byte[]{1});
        }
    }

    public static final boolean getSoundEnabled() {
        return soundEnabled;
    }

    /**
     * Persists the choice before applying it; switching sound off stops only the slot that was
     * requested last.
     */
    public static final void setSoundEnabled(boolean enabled) {
        RecordStoreUtil.writeRecord("GameEffect", 1, new byte[]{(byte) (enabled ? 1 : 0)});
        soundEnabled = enabled;
        if (!soundEnabled) {
            SoundManager.stopSlot(slot);
        }
    }

    public static final boolean getVibrationEnabled() {
        return vibrationEnabled;
    }

    public static final void setVibrationEnabled(boolean enabled) {
        RecordStoreUtil.writeRecord("GameEffect", 2, new byte[]{(byte) (enabled ? 1 : 0)});
        vibrationEnabled = enabled;
    }

    public final synchronized void run() {
        try {
            // this request's slot and looping, before busy lets the next request overwrite them
            int slot = SoundManager.slot;
            boolean looping = SoundManager.looping;
            // Cleared as soon as the request is copied, so the next startPlayback can proceed
            // while this one is still playing.
            busy = false;
            switch (slotTypes[slot]) {
                case 0: {
                    SoundManager.stopPlayer(midiPlayer);
                    // Switching to a different slot closes the old active player, so the old slot
                    // is given a fresh, unstarted player and stays playable later.
                    if (midiSlot != slot) {
                        SoundManager.releasePlayer(midiPlayer);
                        if (midiSlot != -1) {
                            SoundManager.createPlayer(midiSlot, (byte)0);
                        }
                    }
                    midiSlot = slot;
                    break;
                }
                case 1: {
                    SoundManager.stopPlayer(wavPlayer);
                    if (wavSlot != slot) {
                        SoundManager.releasePlayer(wavPlayer);
                        if (wavSlot != -1) {
                            SoundManager.createPlayer(wavSlot, (byte)1);
                        }
                    }
                    wavSlot = slot;
                }
            }
            // A slot that was never built, or whose player was closed, is built now with the type
            // recorded for it.
            if (players[slot] == null || players[slot].getState() == Player.CLOSED) {
                SoundManager.createPlayer(slot, slotTypes[slot]);
            }
            switch (slotTypes[slot]) {
                case 0: {
                    midiPlayer = players[slot];
                    break;
                }
                case 1: {
                    wavPlayer = players[slot];
                }
            }
            if (players[slot] != null) {
                // Prefetch is skipped when it is already done, as after the stop above on the same
                // slot; a loop count of -1 repeats indefinitely and 1 plays once.
                if (players[slot].getState() != Player.PREFETCHED) {
                    players[slot].prefetch();
                }
                if (looping) {
                    players[slot].setLoopCount(-1);
                } else {
                    players[slot].setLoopCount(1);
                }
                players[slot].start();
            }
        }
        catch (Exception exc) {
            return;
        }
    }

    /**
     * Player events are ignored.
     */
    public final void playerUpdate(Player player, String string, Object object) {
    }
}
