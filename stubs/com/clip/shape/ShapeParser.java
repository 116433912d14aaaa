package com.clip.shape;

import android.graphics.Path;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the clip shape library's parser (com.clip.shape, no served artifact). It reads
 * shape files in a plain text format of its own:
 * <pre>
 * # A shape file is UTF-8 text. Blank lines and lines starting with '#' are skipped.
 * # The first line starts with the type; the numbers follow on the same or later lines,
 * # separated by spaces, commas or line breaks. Coordinates are in the collage cell's units.
 * none                          no clip shape (type -1)
 * rect left top right bottom    (type 0)
 * circle cx cy radius           (type 1)
 * oval left top right bottom    the oval inside that rectangle (type 2)
 * svg path-data                 (type 3) SVG path commands in absolute coordinates:
 *                               M x y, L x y, C x1 y1 x2 y2 x y, Q x1 y1 x y, Z. A command's
 *                               arguments may repeat; after M the further pairs are lines.
 * path x1 y1 x2 y2 x3 y3 ...    (type 4) the corners of a polygon, at least three, closed
 * </pre>
 * For example, a triangle: {@code svg M 0 100 L 50 0 L 100 100 Z}.
 */
public final class ShapeParser {
	private static final Pattern TOKEN = Pattern.compile(
			"[-+]?(?:\\d+(?:\\.\\d*)?|\\.\\d+)(?:[eE][-+]?\\d+)?|[A-Za-z]");
	private static final Pattern SEPARATOR = Pattern.compile("[\\s,]*");

	private ShapeParser() {
	}

	public static ClipShape parse(InputStream in) throws IOException, ShapeParseException {
		StringBuilder body = new StringBuilder();
		String typeName = null;
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
		String line;
		while ((line = reader.readLine()) != null) {
			String trimmed = line.trim();
			if (trimmed.isEmpty() || trimmed.startsWith("#")) {
				continue;
			}
			if (typeName == null) {
				String[] parts = trimmed.split("[\\s,]+", 2);
				typeName = parts[0];
				trimmed = parts.length > 1 ? parts[1] : "";
			}
			body.append(trimmed).append('\n');
		}
		if (typeName == null) {
			throw new ShapeParseException("empty shape file");
		}
		List<String> tokens = tokenize(body.toString());

		switch (typeName) {
		case "none":
			numbers(tokens, 0);
			return new ClipShape(ClipShape.TYPE_NONE, null, null);
		case "rect":
			return new ClipShape(ClipShape.TYPE_RECT, numbers(tokens, 4), null);
		case "circle":
			return new ClipShape(ClipShape.TYPE_CIRCLE, numbers(tokens, 3), null);
		case "oval":
			return new ClipShape(ClipShape.TYPE_OVAL, numbers(tokens, 4), null);
		case "svg":
			return new ClipShape(ClipShape.TYPE_SVG_PATH, null, svgPath(tokens));
		case "path":
			return new ClipShape(ClipShape.TYPE_PATH, null, polygon(tokens));
		default:
			throw new ShapeParseException("unknown shape type: " + typeName);
		}
	}

	/** Splits the text into numbers and single command letters. */
	private static List<String> tokenize(String text) throws ShapeParseException {
		List<String> tokens = new ArrayList<String>();
		Matcher separator = SEPARATOR.matcher(text);
		Matcher token = TOKEN.matcher(text);
		int pos = 0;
		while (true) {
			separator.region(pos, text.length());
			separator.lookingAt();
			pos = separator.end();
			if (pos == text.length()) {
				return tokens;
			}
			token.region(pos, text.length());
			if (!token.lookingAt()) {
				throw new ShapeParseException("unexpected character '" + text.charAt(pos) + "'");
			}
			tokens.add(token.group());
			pos = token.end();
		}
	}

	/** The tokens as exactly count numbers. */
	private static float[] numbers(List<String> tokens, int count) throws ShapeParseException {
		if (tokens.size() != count) {
			throw new ShapeParseException("expected " + count + " numbers, found " + tokens.size() + " values");
		}
		float[] values = new float[count];
		for (int i = 0; i < count; i++) {
			values[i] = number(tokens.get(i));
		}
		return values;
	}

	private static float number(String token) throws ShapeParseException {
		if (Character.isLetter(token.charAt(0))) {
			throw new ShapeParseException("expected a number, found '" + token + "'");
		}
		return Float.parseFloat(token);
	}

	private static Path polygon(List<String> tokens) throws ShapeParseException {
		if (tokens.size() < 6 || tokens.size() % 2 != 0) {
			throw new ShapeParseException("a path needs x y pairs for at least three corners");
		}
		Path path = new Path();
		path.moveTo(number(tokens.get(0)), number(tokens.get(1)));
		for (int i = 2; i < tokens.size(); i += 2) {
			path.lineTo(number(tokens.get(i)), number(tokens.get(i + 1)));
		}
		path.close();
		return path;
	}

	private static Path svgPath(List<String> tokens) throws ShapeParseException {
		Path path = new Path();
		char command = 0;
		int i = 0;
		while (i < tokens.size()) {
			String token = tokens.get(i);
			if (Character.isLetter(token.charAt(0))) {
				command = token.charAt(0);
				i++;
				if (command == 'Z') {
					path.close();
					continue;
				}
			} else if (command == 0 || command == 'Z') {
				throw new ShapeParseException("a number with no command: " + token);
			} else if (command == 'M') {
				// pairs after the first of an M are lines
				command = 'L';
			}
			switch (command) {
			case 'M':
				path.moveTo(arg(tokens, i), arg(tokens, i + 1));
				i += 2;
				break;
			case 'L':
				path.lineTo(arg(tokens, i), arg(tokens, i + 1));
				i += 2;
				break;
			case 'C':
				path.cubicTo(arg(tokens, i), arg(tokens, i + 1), arg(tokens, i + 2), arg(tokens, i + 3),
						arg(tokens, i + 4), arg(tokens, i + 5));
				i += 6;
				break;
			case 'Q':
				path.quadTo(arg(tokens, i), arg(tokens, i + 1), arg(tokens, i + 2), arg(tokens, i + 3));
				i += 4;
				break;
			default:
				throw new ShapeParseException("unknown path command: " + command);
			}
		}
		if (command == 0) {
			throw new ShapeParseException("empty svg path");
		}
		return path;
	}

	private static float arg(List<String> tokens, int index) throws ShapeParseException {
		if (index >= tokens.size()) {
			throw new ShapeParseException("path data ends inside a command");
		}
		return number(tokens.get(index));
	}
}
