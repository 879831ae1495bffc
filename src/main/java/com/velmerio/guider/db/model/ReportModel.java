/*
 * Describes one report row as an ORMLite table keyed by a String id. It pairs the 'my' value with
 * the average, rank, rank change, beat value, and the highest record with its counter. All fields
 * are plain values with getters and setters, and the class is Serializable.
 */
package com.velmerio.guider.db.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 数据报告model
 */
@DatabaseTable
public class ReportModel implements Serializable {
	private static final long serialVersionUID = -2137499725110158124L;

	/**
	 * ORMLite identifies rows by this id, so two reports with the same id are the same row.
	 */
	@DatabaseField(id = true)
	private String id;

	// 不同类型种类
	@DatabaseField
	private String type;

	// 平均
	@DatabaseField
	private String avg;

	// 我的
	@DatabaseField
	private String my;

	/**
	 * rank is text while rankChange is an int, so rank has to be parsed before a change can be
	 * applied to it.
	 */
	@DatabaseField
	// 排名
	private String rank;

	// 排名变化
	@DatabaseField
	private int rankChange;

	// 打败
	@DatabaseField
	private BigDecimal beat;

	// 最高记录所属柜台Id
	@DatabaseField
	private String firstCounterId;

	// 最高记录所属柜台名称
	@DatabaseField
	private String firstCounter;

	// 最高记录
	@DatabaseField
	private String first;

	// 时间
	@DatabaseField
	private long timeStamp;
	
	/**
	 * counterId is stored as text here, unlike the int counterId columns of Statistic and
	 * MainCategoryModel, so matching rows across these tables needs a conversion.
	 */
	@DatabaseField
	private String counterId;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAvg() {
		return avg;
	}

	public void setAvg(String avg) {
		this.avg = avg;
	}

	public String getMy() {
		return my;
	}

	public void setMy(String my) {
		this.my = my;
	}

	public String getRank() {
		return rank;
	}

	public void setRank(String rank) {
		this.rank = rank;
	}

	public int getRankChange() {
		return rankChange;
	}

	public void setRankChange(int rankChange) {
		this.rankChange = rankChange;
	}

	/**
	 * beat is a BigDecimal, which keeps exact decimal digits rather than a double's rounded value.
	 */
	public BigDecimal getBeat() {
		return beat;
	}

	public void setBeat(BigDecimal beat) {
		this.beat = beat;
	}

	public String getFirstCounterId() {
		return firstCounterId;
	}

	public void setFirstCounterId(String firstCounterId) {
		this.firstCounterId = firstCounterId;
	}

	public String getFirstCounter() {
		return firstCounter;
	}

	public void setFirstCounter(String firstCounter) {
		this.firstCounter = firstCounter;
	}

	public String getFirst() {
		return first;
	}

	public void setFirst(String first) {
		this.first = first;
	}

	public long getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp;
	}

	public String getCounterId() {
		return counterId;
	}

	public void setCounterId(String counterId) {
		this.counterId = counterId;
	}

}
