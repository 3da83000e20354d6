/*
 * Models a response that extends BaseResult with a Data payload. Data holds a business name plus a
 * list of BlockInfo blocks, and each block holds a list of FieldInfo entries. Every level is a
 * plain bean with getters and setters, and the outer class and all three nested types implement
 * Serializable. FieldInfo keeps its values as strings apart from the canDelete flag, and only
 * isFieldRequired interprets one of those strings.
 */
package com.ellezo.remotesign.bean.result;

import java.io.Serializable;
import java.util.ArrayList;

public class SignFieldsResult extends BaseResult implements Serializable {

	private Data data;

	public Data getData() {
		return data;
	}

	public void setData(Data value) {
		this.data = value;
	}

	/**
	 * Non-static inner class, so Java code can only create a Data through an enclosing
	 * SignFieldsResult, as in outer.new Data().
	 */
	public class Data implements Serializable {
		private String businessName;

		private ArrayList<BlockInfo> fieldList;

		public String getBusinessName() {
			return this.businessName;
		}

		public void setBusinessName(String businessName) {
			this.businessName = businessName;
		}

		/**
		 * Returns the stored list itself, not a copy, so changes made through it show up in this
		 * Data.
		 */
		public ArrayList<BlockInfo> getFieldList() {
			return this.fieldList;
		}

		public void setFieldList(ArrayList<BlockInfo> fieldList) {
			this.fieldList = fieldList;
		}
	}

	/**
	 * Static, unlike Data, so it can be created without an outer instance.
	 */
	public static class BlockInfo implements Serializable {

		private String blockType;

		/**
		 * The FieldInfo entries of this block; null until a list is set.
		 */
		private ArrayList<FieldInfo> blockValue;

		private String blockName;

		public String getBlockType() {
			return blockType;
		}

		public void setBlockType(String blockType) {
			this.blockType = blockType;
		}

		/**
		 * Hands back the stored list, so adding or removing entries through it changes this block.
		 */
		public ArrayList<FieldInfo> getBlockValue() {
			return blockValue;
		}

		public void setBlockValue(ArrayList<FieldInfo> blockValue) {
			this.blockValue = blockValue;
		}

		public String getBlockName() {
			return blockName;
		}

		public void setBlockName(String blockName) {
			this.blockName = blockName;
		}

	}

	public static class FieldInfo implements Serializable {

		private String fieldName;

		private String fieldKey;

		private String fieldType;

		private String fieldUrl;

		private String fieldUrlParames;

		private String fieldRequired;

		private String fieldUnit;

		/**
		 * fieldLength and the two maximum part-length fields are kept as strings, so any numeric
		 * parsing and its failure handling are left to callers.
		 */
		private String fieldLength;

		private String textType;

		private String maxDecimalPartLength;

		private String maxIntegralPartLength;

		private String inputStr;

		private String picUrl;

		private String picPath;

		/**
		 * Starts false and changes only through setCanDelete.
		 */
		private boolean canDelete = false;

		public boolean isCanDelete() {
			return canDelete;
		}

		public void setCanDelete(boolean canDelete) {
			this.canDelete = canDelete;
		}

		public String getPicUrl() {
			return picUrl;
		}

		public void setPicUrl(String picUrl) {
			this.picUrl = picUrl;
		}

		public String getPicPath() {
			return picPath;
		}

		public void setPicPath(String picPath) {
			this.picPath = picPath;
		}

		public String getFieldName() {
			return fieldName;
		}

		public void setFieldName(String fieldName) {
			this.fieldName = fieldName;
		}

		public String getFieldKey() {
			return fieldKey;
		}

		public void setFieldKey(String fieldKey) {
			this.fieldKey = fieldKey;
		}

		public String getFieldType() {
			return fieldType;
		}

		public void setFieldType(String fieldType) {
			this.fieldType = fieldType;
		}

		public String getFieldUrl() {
			return fieldUrl;
		}

		public void setFieldUrl(String fieldUrl) {
			this.fieldUrl = fieldUrl;
		}

		public String getFieldUrlParames() {
			return fieldUrlParames;
		}

		public void setFieldUrlParames(String fieldUrlParames) {
			this.fieldUrlParames = fieldUrlParames;
		}

		/**
		 * True only for the exact string "1". Null, "0", "true" and "1 " all give false. The
		 * setter stores the raw string, so this getter is the one place the value is interpreted.
		 */
		public boolean isFieldRequired() {
			return "1".equals(this.fieldRequired);
		}

		public void setFieldRequired(String fieldRequired) {
			this.fieldRequired = fieldRequired;
		}

		public String getFieldUnit() {
			return fieldUnit;
		}

		public void setFieldUnit(String fieldUnit) {
			this.fieldUnit = fieldUnit;
		}

		public String getFieldLength() {
			return fieldLength;
		}

		public void setFieldLength(String fieldLength) {
			this.fieldLength = fieldLength;
		}

		public String getTextType() {
			return textType;
		}

		public void setTextType(String textType) {
			this.textType = textType;
		}

		public String getMaxDecimalPartLength() {
			return maxDecimalPartLength;
		}

		public void setMaxDecimalPartLength(String maxDecimalPartLength) {
			this.maxDecimalPartLength = maxDecimalPartLength;
		}

		public String getMaxIntegralPartLength() {
			return maxIntegralPartLength;
		}

		public void setMaxIntegralPartLength(String maxIntegralPartLength) {
			this.maxIntegralPartLength = maxIntegralPartLength;
		}

		public String getInputStr() {
			return inputStr;
		}

		public void setInputStr(String inputStr) {
			this.inputStr = inputStr;
		}

	}

}
