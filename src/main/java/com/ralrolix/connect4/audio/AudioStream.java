/*
 * Wraps one playing stream id from RokonAudio's shared sound pool. It keeps local copies of the
 * pause state, loop flag, volume and rate next to each pool call that changes them.
 * RokonAudio.singleton must be set before any method other than the getters runs.
 */
package com.ralrolix.connect4.audio;

public class AudioStream {

	private boolean continuous;
	private boolean paused;
	private float volume;
	private float rate;
	/**
	 * Stream id returned by the pool's play, not the loaded sound id.
	 */
	private int id;

	public AudioStream(int id, boolean continuous, float volume) 
	{
		this.id = id;
        this.continuous = continuous;
		this.volume = volume;
        this.rate = 1.0f;
	}
	public boolean isPaused() { return paused; }
	public int getId() { return id; }
	public void pause()
	{
        this.paused = true;
		RokonAudio.singleton.getSoundPool().pause(this.id);
	}
	public void resume()
	{
        this.paused = false;
		RokonAudio.singleton.getSoundPool().resume(this.id);
	}
	public void stop()
	{
		RokonAudio.singleton.getSoundPool().stop(this.id);
	}
	
	public void setContinuous(boolean continuous)
	{
		// A loop count of -1 repeats forever, and 0 plays once.
		if(continuous)
			RokonAudio.singleton.getSoundPool().setLoop(id, -1);
		else RokonAudio.singleton.getSoundPool().setLoop(id, 0);
		this.continuous = continuous;
	}
	
	public boolean isContinuous()
	{
		return this.continuous;
	}
	
	public void setVolume(float vol)
	{
		this.volume = vol;
		RokonAudio.singleton.getSoundPool().setVolume(this.id, vol, vol);
	}
	
	public float getVolume() { return volume; }
	public void setRate(float rate)
	{
		this.rate = rate;
		RokonAudio.singleton.getSoundPool().setRate(this.id, rate);
	}
	public float getRate() { return rate; }

}
