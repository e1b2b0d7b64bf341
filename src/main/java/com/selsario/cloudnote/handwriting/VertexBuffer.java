package com.selsario.cloudnote.handwriting;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Growing array of stroke vertices, three floats each (x, y, point size), kept in a direct buffer
 * in native byte order so GL can read it as a vertex array with a 12-byte stride.
 */
public class VertexBuffer {
	private FloatBuffer _buffer;
	private int         _count;

	public VertexBuffer(int initialVertices) {
		_buffer = allocate(initialVertices);
	}

	private static FloatBuffer allocate(int vertices) {
		return ByteBuffer.allocateDirect(vertices * 12).order(ByteOrder.nativeOrder()).asFloatBuffer();
	}

	/**
	 * Copies the first count vertices into a new buffer of the given capacity. Absolute reads and
	 * writes leave the position that Stroke.draw sets untouched.
	 */
	private FloatBuffer copy(int vertices) {
		FloatBuffer b = allocate(vertices);
		for (int i = 0; i < _count * 3; i++) {
			b.put(i, _buffer.get(i));
		}
		return b;
	}

	/**
	 * The capacity doubles when full.
	 */
	public void addVertex(float x, float y, float size) {
		int i = _count * 3;
		if (i + 3 > _buffer.capacity()) {
			_buffer = copy(Math.max(_count * 2, _count + 1));
		}
		_buffer.put(i, x);
		_buffer.put(i + 1, y);
		_buffer.put(i + 2, size);
		_count++;
	}

	public int count() {
		return _count;
	}

	public float getVertexSize(int index) {
		return _buffer.get(index * 3 + 2);
	}

	public void clear() {
		_count = 0;
	}

	/**
	 * Deep copy: the new buffer has its own storage.
	 */
	public VertexBuffer duplicate() {
		VertexBuffer v = new VertexBuffer(0);
		v._buffer = copy(_buffer.capacity() / 3);
		v._count = _count;
		return v;
	}

	@Override
	public Object clone() {
		return duplicate();
	}

	/**
	 * The live storage, interleaved x, y, size; only the first count() vertices are valid.
	 */
	public Buffer asBuffer() {
		return _buffer;
	}
}
