/*
 * Loads a packed sprite sheet from a stream and draws timed animation frames from it. The
 * constructor reads, in order, region rectangles, groups that place regions at offsets, sequences
 * of groups with durations, and then the remaining bytes as the image. Drawing finds the group
 * active at a given time and draws each of its regions by clipping and shifting the whole image.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteSheet {
	/**
	 * Four bytes per region: u0, v0, width and height. They are read back masked with 0xFF because
	 * byte is signed.
	 */
	private byte[] regions;
	private short[][] groups;
	private short[][] sequences;
	private int regionCount;
	private int groupCount;
	private int sequenceCount;
	private Image image;

	public SpriteSheet(DataInputStream dis) {
		try {
			regionCount = dis.readUnsignedByte();
			regions = new byte[regionCount << 2];

			for (int i = 0; i < regionCount; i++) {
				byte u0 = (byte) dis.readUnsignedByte();
				byte v0 = (byte) dis.readUnsignedByte();
				byte width = (byte) dis.readUnsignedByte();
				byte height = (byte) dis.readUnsignedByte();

				regions[(i << 2) + 0] = u0;
				regions[(i << 2) + 1] = v0;
				regions[(i << 2) + 2] = width;
				regions[(i << 2) + 3] = height;
			}

			groupCount = dis.readUnsignedByte();
			groups = new short[groupCount][];

			for (int i = 0; i < groupCount; i++) {
				int regionsInGroup = dis.readUnsignedByte();
				// Each group stores triples of region index, dx and dy, so its length divided by
				// three gives its region count.
				groups[i] = new short[regionsInGroup * 3];

				for (int r = 0; r < regionsInGroup; r++) {
					short region = (short) dis.readUnsignedByte();
					short dx = (short) dis.readShort();
					short dy = (short) dis.readShort();

					groups[i][r * 3 + 0] = region;
					groups[i][r * 3 + 1] = dx;
					groups[i][r * 3 + 2] = dy;
				}
			}

			sequenceCount = dis.readUnsignedByte();
			sequences = new short[sequenceCount][];

			for (int i = 0; i < sequenceCount; i++) {
				short duration = 0;
				int groupsInSequence = dis.readUnsignedByte();
				// Slot 0 holds the summed duration, followed by pairs of group index and time.
				sequences[i] = new short[1 + (groupsInSequence << 1)];

				for (int g = 0; g < groupsInSequence; g++) {
					short group = (short) dis.readUnsignedByte();
					short time = (short) dis.readShort();

					sequences[i][1 + (g << 1) + 0] = group;
					sequences[i][1 + (g << 1) + 1] = time;
					duration += time;
				}

				sequences[i][0] = duration;
			}

			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] b = new byte[128];

			// Everything after the tables is treated as image data and copied in 128-byte chunks.
			for (int n; (n = dis.read(b)) != -1;)
				bos.write(b, 0, n);

			b = bos.toByteArray();
			image = Image.createImage(b, 0, b.length);
			bos.close();
			dis.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void draw(Graphics g, int sequenceId, long time, int x, int y, boolean loop) {
		try {
			int frameId = frameAt(sequenceId, Math.abs(time), loop);
			drawGroup(g, frameId, x, y);
		} catch (Exception e) {
			System.out.println("Time = " + time);
		}
	}

	private void drawGroup(Graphics g, int groupId, int x, int y) {
		short[] group = groups[groupId];
		int regionsInGroup = group.length / 3;

		for (int i = 0; i < regionsInGroup; i++) {
			int regionId = group[i * 3 + 0];
			int dx = group[i * 3 + 1];
			int dy = group[i * 3 + 2];
			drawRegion(g, regionId, x + dx, y + dy);
		}
	}

	private void drawRegion(Graphics g, int regionId, int x, int y) {
		int u0 = regions[(regionId << 2) + 0] & 0xFF;
		int v0 = regions[(regionId << 2) + 1] & 0xFF;
		int width = regions[(regionId << 2) + 2] & 0xFF;
		int height = regions[(regionId << 2) + 3] & 0xFF;

		// The clip limits drawing to the region's size, and it stays set on g after the call.
		g.setClip(x, y, width, height);

		g.drawImage(image, x - u0, y - v0, Graphics.TOP | Graphics.LEFT);
	}

	private int frameAt(int sequenceId, long time, boolean loop) {
		// When looping, time wraps into the total duration held in slot 0.
		if (loop)
			time %= sequences[sequenceId][0];

		long sum = 0;
		int i = 0;

		int max = (sequences[sequenceId].length - 1) >> 1;

		// Example with times 100 and 50 at time 120: sum becomes 100, then 150, and the loop ends
		// with i at 2. The next step decrements i to 1, which selects the second group.
		while ((sum <= time) && (i < max))
			sum += sequences[sequenceId][1 + (i++ << 1) + 1];

		i = sequences[sequenceId][1 + (--i << 1)];

		return i;
	}

	private int groupWidth(int groupId) {
		short[] group = groups[groupId];
		int regionsInGroup = group.length / 3;

		int left = Integer.MAX_VALUE;
		int right = Integer.MIN_VALUE;

		for (int i = 0; i < regionsInGroup; i++) {
			int regionId = group[i * 3 + 0];
			int dx = group[i * 3 + 1];
			int width = regions[(regionId << 2) + 2] & 0xFF;

			left = Math.min(left, dx);
			right = Math.max(right, dx + width);
		}

		// Example with a region at dx -3 of width 10 and a region at dx 4 of width 5: the span is
		// 9 - (-3) = 12.
		return Math.abs(right - left);
	}

	public final int sequenceWidth(int sequenceId) {
		// A sequence with no groups returns Integer.MIN_VALUE.
		int max = Integer.MIN_VALUE;

		for (int i = 1; i < sequences[sequenceId].length; i += 2)
			max = Math.max(max, groupWidth(sequences[sequenceId][i]));

		return max;
	}
}
