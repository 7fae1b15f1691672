/*
 * Wraps one MMAPI Player with an optional PlayerListener and a looping flag, while a single static
 * volume from 0 to 100 is shared by every instance. Callers attach a player and call start to
 * realize, prefetch, set looping and volume, and play. They then use pause and resume, and release
 * to close it; after release, attach can give the same object a new player.
 */
package unnamed;

import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer {

    public String fileName;
    public Player player;
    private PlayerListener listener;
    private VolumeControl volumeControl;
    /**
     * Static, so setVolume on any instance changes the level that every later start applies.
     */
    public static int volume = 75;
    public boolean looping;

    public SoundPlayer(Player p, boolean isLooping, PlayerListener pl) {
        player = p;
        looping = isLooping;
        listener = pl;

        if (player != null && listener != null) {
            player.addPlayerListener(listener);
        }
    }

    /**
     * The previous player is replaced without being stopped or closed, so callers release it
     * first, as IntroScreen does before each attach.
     */
    public final void attach(Player p, PlayerListener pl) {
        player = p;
        listener = pl;

        if (player != null && listener != null) {
            player.addPlayerListener(listener);
        }
    }

    /**
     * The stored value is clamped to 0..100; for example 150 stores 100.
     */
    public final void setVolume(int vol) {
        if (vol >= 100) {
            volume = 100;
        } else if (vol <= 0) {
            volume = 0;
        } else {
            volume = vol;
        }

        // volumeControl is set only by start and cleared by release, so before start this call
        // only records the level for start to apply.
        if (volumeControl != null) {
            volumeControl.setLevel(vol);
        }
    }

    public final void start() {
        if (player != null) {
            try {
                // getControl needs at least a realized player.
                if (player.getState() == Player.UNREALIZED) {
                    player.realize();
                }

                if (player.getState() != Player.PREFETCHED) {
                    player.prefetch();
                }

                try {
                    if (looping) {
                        // A loop count of -1 repeats without end; it is set while the player is
                        // prefetched, before player.start.
                        player.setLoopCount(-1);
                    }

                    volumeControl = (VolumeControl) player.getControl("VolumeControl");
                } catch (RuntimeException ignored) {
                }

                if (volumeControl != null) {
                    volumeControl.setLevel(volume);
                }

                // muted: leave the player prefetched but not playing
                if (volume <= 0) {
                    return;
                }

                player.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public final void resume() {
        if (player != null) {
            try {
                // While muted, resume leaves the player stopped, as start does.
                if (volume <= 0) {
                    return;
                }
                player.start();
            } catch (Exception e) {
                e.printStackTrace();
                // A failure releases the player, after which every method but attach finds player
                // null and does nothing.
                release();
            }
        }
    }

    public final void pause() {
        if (player != null) {
            try {
                player.stop();
            } catch (Exception e) {
                e.printStackTrace();
                release();
            }
        }
    }

    public final void release() {
        if (player != null) {
            try {
                try {
                    if (listener != null) {
                        player.removePlayerListener(listener);
                    }
                    player.stop();
                    player.deallocate();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // close runs even if stop or deallocate threw, since the inner catch absorbs
                // those.
                player.close();
                System.gc();
                System.gc();
                Thread.sleep(40L);
            } catch (Exception ignored) {
            } finally {
                // Cleared in finally so the object drops the closed player even if close or the
                // sleep threw; volumeControl is cleared too, so setVolume no longer reaches it.
                player = null;
                volumeControl = null;
                System.gc();
                System.gc();
            }
        }
    }
}
