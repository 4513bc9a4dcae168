// Stands in for a sound output on machines without one: registered as a javax.sound.sampled MixerProvider,
// it offers the SilentMixer, whose SourceDataLines take the metronome's writes and play nothing.
package stubs;

import javax.sound.sampled.Mixer;
import javax.sound.sampled.spi.MixerProvider;

public class SilentMixerProvider extends MixerProvider {

	private static final SilentMixer MIXER = new SilentMixer();

	@Override
	public Mixer.Info[] getMixerInfo() {
		return new Mixer.Info[] { MIXER.getMixerInfo() };
	}

	@Override
	public Mixer getMixer(Mixer.Info pInfo) {
		if (pInfo == null || pInfo.equals(MIXER.getMixerInfo())) {
			return MIXER;
		}
		throw new IllegalArgumentException("Unknown mixer: " + pInfo);
	}
}
