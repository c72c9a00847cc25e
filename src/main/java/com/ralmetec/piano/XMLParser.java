/*
 * Reads a compiled XML resource describing a piano score and loads it into a PianoSheet built in
 * database-saving mode. parseXmlResource walks the pull events: start and end tags go to
 * updateTag, which sets one boolean per simple tag and handles Notes and Note elements through
 * their attributes, while text goes to addText, which routes it to the setter of whichever flag is
 * on. Calls reach the sheet in document order, so each Note's addNote falls between the
 * preparePart and wrapUpPart calls of its enclosing Notes element. Call parseXmlResource before
 * getPianoSheet to obtain a filled sheet.
 */
package com.ralmetec.piano;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.text.TextUtils;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

public class XMLParser {

	private Context mContext;
	PianoSheet mPianoSheet;

	private int mXmlResource;

	/**
	 * One flag per simple text tag, true between its start and end tag; addText reads them to
	 * decide where text goes.
	 */
	private boolean mXmlTitleTag = false;
	private boolean mXmlMeasureTag = false;
	private boolean mXmlDurationTag = false;
	private boolean mXmlDifficultyTag = false;
	private boolean mXmlSpeedTag = false;
	private boolean mXmlFlowingTag = false;
	private boolean mXmlStartPosTag = false;
	private boolean mXmlPartCountTag = false;

	private boolean mXmlNotesTag = false;
	private boolean mXmlPartDurationTag = false;

	public XMLParser(Context context, int xmlResource) {
		mContext = context;
		mXmlResource = xmlResource;
		mPianoSheet = new PianoSheet(context, PianoSheet.MODE_SAVE_XML_TO_DB);
	}

	public PianoSheet getPianoSheet() {
		return mPianoSheet;
	}
	
	public void parseXmlResource() throws XmlPullParserException, IOException {

		XmlResourceParser xmlParser = mContext.getResources().getXml(mXmlResource);
		// The parser starts on START_DOCUMENT; this next() advances to the first real event before
		// the loop reads it.
		xmlParser.next();
		int eventType = xmlParser.getEventType();
		// Events other than start tag, end tag and text are passed over without action.
		while (eventType != XmlResourceParser.END_DOCUMENT) {
			if (eventType == XmlResourceParser.START_DOCUMENT) {
			} else if (eventType == XmlResourceParser.START_TAG) {
				updateTag(xmlParser.getName(), true, xmlParser);
			} else if (eventType == XmlResourceParser.END_TAG) {
				updateTag(xmlParser.getName(), false, xmlParser);
			} else if (eventType == XmlResourceParser.TEXT) {
				addText(xmlParser.getText());
			}
			eventType = xmlParser.next();
		}
		xmlParser.close();
	}

	/**
	 * Tag names are compared ignoring case, so "note" and "NOTE" both match.
	 */
	private void updateTag(String xmlTag, boolean start, XmlResourceParser xmlParser) {

		if (xmlTag.equalsIgnoreCase(XMLConstants.NOTE)) {
			String strVal;
			int noteName = -1;
			int noteValue = -1;
			if (start) {
				strVal = xmlParser.getAttributeValue(null, XMLConstants.NOTE_NAME);
				if (!TextUtils.isEmpty(strVal) && TextUtils.isDigitsOnly(strVal)) {
					noteName = Integer.valueOf(strVal);
				}
				strVal = xmlParser.getAttributeValue(null, XMLConstants.NOTE_VALUE);
				// NoteValue is read only once NoteName parsed, so a note is added only when both
				// attributes are non-empty digit strings; isDigitsOnly also rejects a minus sign,
				// so negative values are skipped.
				if (noteName >= 0 && !TextUtils.isEmpty(strVal) && TextUtils.isDigitsOnly(strVal)) {
					noteValue = Integer.valueOf(strVal);
				}
				if (noteValue >= 0) {
					mPianoSheet.addNote(noteName, noteValue);
				}
			}
		} else if (xmlTag.equalsIgnoreCase(XMLConstants.TITLE)) {
			mXmlTitleTag = start;
		} else if (xmlTag.equalsIgnoreCase(XMLConstants.MEASURE)) {
			mXmlMeasureTag = start;
		} else if (xmlTag.equalsIgnoreCase(XMLConstants.DURATION)) {
			mXmlDurationTag = start;
		} else if (xmlTag.equalsIgnoreCase(XMLConstants.DIFFICULTY)) {
			mXmlDifficultyTag = start;
		} else if (xmlTag.equalsIgnoreCase(XMLConstants.SPEED)) {
			mXmlSpeedTag = start;
		} else if (xmlTag.equalsIgnoreCase(XMLConstants.FLOWING_SPEED)) {
			mXmlFlowingTag = start;
		} else if (xmlTag.equalsIgnoreCase(XMLConstants.START_POS)) {
			mXmlStartPosTag = start;
		} else if (xmlTag.equalsIgnoreCase(XMLConstants.PART_COUNT)) { 
			mXmlPartCountTag = start;
		} else if (xmlTag.equalsIgnoreCase(XMLConstants.NOTES)) {
			// A start tag opens a part with its PartId and sets its PartDuration; each call is
			// skipped when its attribute is missing or non-numeric.
			if (start) {
				String partId = xmlParser.getAttributeValue(null, XMLConstants.PART_ID);
				if (!TextUtils.isEmpty(partId) && TextUtils.isDigitsOnly(partId)) {
					mPianoSheet.preparePart(Integer.valueOf(partId));
				}
				String partDuration = xmlParser.getAttributeValue(null, XMLConstants.PART_DURATION);
				if (!TextUtils.isEmpty(partDuration) && TextUtils.isDigitsOnly(partDuration)) {
					mPianoSheet.setPartDuration(Integer.valueOf(partDuration));
				}
			} else { 
				// The end tag always closes the part, even when the start tag had no usable
				// PartId.
				mPianoSheet.wrapUpPart(); 
			}
		}
	}

	/**
	 * Empty text is dropped; otherwise the flags are checked in a fixed order and the first one
	 * set receives the text, so with nested tags the earlier flag wins.
	 */
	private void addText(String value) {
		if (TextUtils.isEmpty(value)) {
			return;
		}


		if (mXmlTitleTag) {
			mPianoSheet.setTitle(value);
		} else if (mXmlMeasureTag) {
			// The digit-only check keeps parseInt from seeing signs or letters: "-3" or "12a" are
			// silently ignored and the sheet keeps its previous value.
			if(TextUtils.isDigitsOnly(value)){
				int measure = Integer.parseInt(value);
				mPianoSheet.setMeasure(measure);
			}
		} else if (mXmlDurationTag) {
			if(TextUtils.isDigitsOnly(value)){
				int duration = Integer.parseInt(value);
				mPianoSheet.setDuration(duration);
			}
		} else if (mXmlDifficultyTag) {
			if(TextUtils.isDigitsOnly(value)){
				int difficulty = Integer.parseInt(value);
				mPianoSheet.setDifficulty(difficulty);
			}
		} else if (mXmlSpeedTag) {
			if(TextUtils.isDigitsOnly(value)){
				int speed = Integer.parseInt(value);
				mPianoSheet.setSpeed(speed);
			}

		} else if (mXmlFlowingTag) {
			if(TextUtils.isDigitsOnly(value)){
				int flowingSpeed = Integer.parseInt(value);
				mPianoSheet.setFlowingSpeed(flowingSpeed);
			}
		} else if (mXmlStartPosTag) {
			if(TextUtils.isDigitsOnly(value)){
				int startPosition = Integer.parseInt(value);
				mPianoSheet.setStartPosition(startPosition);
			}
		} else if (mXmlPartCountTag) {
			if (TextUtils.isDigitsOnly(value)) {
				int partCount = Integer.parseInt(value);
				mPianoSheet.setTotalPartCount(partCount);
			}
		}
	}
}
