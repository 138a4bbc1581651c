/*
 * Orders FileSortModel objects by their sortLetters string: "@" always sorts first, "#" always
 * sorts last, and everything else follows ascending String.compareTo order. compare casts its raw
 * Object arguments and hands them to compareBySortLetters.
 */
package com.evratia.ledmanager.upload;

import com.evratia.ledmanager.entity.FileSortModel;

import java.util.Comparator;

public class FileSortComparator implements Comparator {


	/**
	 * 按sortLetters排序：
	 * "@"排在最前面，"#"排在最后面，其余按字符串升序
	 */
    public int compareBySortLetters(FileSortModel o1, FileSortModel o2) { 
	   // Equal letters are tested first, so two "@" or two "#" values tie at 0. For example, "@"
	   // against "A" gives -1, and "#" against "A" gives 1.
	   if (o1.getSortLetters().equals(o2.getSortLetters())) { 
	     return 0; 
	   } else if (o1.getSortLetters().equals("@") 
	     || o2.getSortLetters().equals("#")) { 
	     return -1; 
	   } else if (o1.getSortLetters().equals("#") 
	     || o2.getSortLetters().equals("@")) { 
	     return 1; 
	   } else { 
	    return o1.getSortLetters().compareTo(o2.getSortLetters()); 
	   } 
	 } 


	/**
	 * 排序，这里要强制类型转换
	 */
	@Override
	public int compare(Object o, Object t1) {
		FileSortModel obj1 = (FileSortModel) o;
		FileSortModel obj2 = (FileSortModel) t1;
	    return compareBySortLetters(obj1, obj2); 
	}

}
